/*
 * Data holder for the result of receiving a score reward: a change value kept as a String, the
 * resulting total score as an int, and a nested BGScoreTaskBean. All three are stored as given.
 */
package com.jallelor.bluegogo.module.user.wallet.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

public class BGScoreReceiveBean extends BGBaseBean {

    /**
     * Kept as text rather than a number, so any sign or formatting in it is preserved exactly as
     * supplied.
     */
    private String change;

    private int scoreTotal;

    private BGScoreTaskBean task;

    public String getChange() {
        return change;
    }

    public int getScoreTotal() {
        return scoreTotal;
    }

    public BGScoreTaskBean getTask() {
        return task;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public void setScoreTotal(int scoreTotal) {
        this.scoreTotal = scoreTotal;
    }

    public void setTask(BGScoreTaskBean task) {
        this.task = task;
    }
}
