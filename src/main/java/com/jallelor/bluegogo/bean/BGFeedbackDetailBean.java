/*
 * Holds one feedback record: creation date as a double, content and result text, a type
 * description, a user price and a processing status. The getters and setters copy these fields
 * straight through.
 */
package com.jallelor.bluegogo.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

public class BGFeedbackDetailBean extends BGBaseBean {

    /**
     * The status codes run 1 to 3; a bean whose status is never set keeps 0, which matches none of
     * them.
     */
    public static final int STATUS_SYSTEM_PROCESSING = 1;
    public static final int STATUS_MANUAL_PROCESSING = 2;
    public static final int STATUS_COMPLETE_PROCESSING = 3;

    private double createDate;

    private String result;

    private String content;

    private int userPrice;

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
