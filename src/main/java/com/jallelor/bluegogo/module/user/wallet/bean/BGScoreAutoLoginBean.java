/*
 * Data holder with a boxed Long id, an int total score and a URL string.
 */
package com.jallelor.bluegogo.module.user.wallet.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

public class BGScoreAutoLoginBean extends BGBaseBean {

    /**
     * A Long rather than a long, so an id that was never set reads back as null, whereas
     * scoreTotal reads back as 0.
     */
    private Long id;
    private int scoreTotal;
    private String url;

    public Long getId() {
        return id;
    }

    public int getScoreTotal() {
        return scoreTotal;
    }

    public String getUrl() {
        return url;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setScoreTotal(int scoreTotal) {
        this.scoreTotal = scoreTotal;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
