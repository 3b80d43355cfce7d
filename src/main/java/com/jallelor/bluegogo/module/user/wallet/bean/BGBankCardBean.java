/*
 * Plain data holder for a bank card: id, card number, bank name and bank icon URL, all strings
 * that are stored as given. The withdrawal success screen receives it as an Intent extra and shows
 * only the last four characters of the number.
 */
package com.jallelor.bluegogo.module.user.wallet.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

public class BGBankCardBean extends BGBaseBean {

    private String id;
    private String no;
    private String bankName;
    private String bankIconUrl;

    public String getBankIconUrl() {
        return bankIconUrl;
    }

    public String getBankName() {
        return bankName;
    }

    public String getId() {
        return id;
    }

    public String getNo() {
        return no;
    }

    public void setBankIconUrl(String bankIconUrl) {
        this.bankIconUrl = bankIconUrl;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNo(String no) {
        this.no = no;
    }

    @Override
    public String toString() {
        // Quotes no, bankName and bankIconUrl, but prints id unquoted, so a null id appears as
        // null and a null string field appears as 'null'.
        return "BGBankCardBean{" +
                "id=" + id +
                ", no='" + no + '\'' +
                ", bankName='" + bankName + '\'' +
                ", bankIconUrl='" + bankIconUrl + '\'' +
                '}';
    }
}
