/*
 * Plain data holder for one submitted feedback record: when it was created, its type text, the
 * user's content, a user price, a processing result and a status code. The status is meant to hold
 * one of the three STATUS_ constants, which run from system handling to manual handling to done,
 * but the setter accepts any int.
 */
package com.jallelor.bluegogo.module.user.feedback.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

public class BGFeedbackDetailBean extends BGBaseBean {

    public static final int STATUS_SYSTEM_PROCESSING = 1;  //系统处理中
    public static final int STATUS_MANUAL_PROCESSING = 2;  //人工处理中
    public static final int STATUS_COMPLETE_PROCESSING = 3;  //已处理

    private double createDate;
    private String result;
    private String content;
    private int userPrice;
    /**
     * Compared against the STATUS_ constants; the default 0, like any other value outside 1 to 3,
     * matches none of them.
     */
    private int status;
    private String typeDes;

    public String getContent() {
        return content;
    }

    public double getCreateDate() {
        return createDate;
    }

    public String getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public String getTypeDes() {
        return typeDes;
    }

    public int getUserPrice() {
        return userPrice;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateDate(double createDate) {
        this.createDate = createDate;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTypeDes(String typeDes) {
        this.typeDes = typeDes;
    }

    public void setUserPrice(int userPrice) {
        this.userPrice = userPrice;
    }
}
