/*
 * Records one deposit payment: creation time as a double, price and payment type as ints, and a
 * status. The STATUS_ constants name the status values 0 to 3. The TYPE_ constants name
 * payment_type values.
 */
package com.jallelor.bluegogo.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

/**
 * 押金实体类
 */
public class BGDepositBean extends BGBaseBean {

    public static final int STATUS_TO_PAY = 0;
    public static final int STATUS_PAID = 1;
    public static final int STATUS_REFUND = 2;
    public static final int STATUS_REFUNDED = 3;

    /**
     * Type codes are not contiguous (0, 1, 3, 4); DepositPayableFragment passes TYPE_ALIPAY and
     * TYPE_WECHAT_NATIVE to startPay.
     */
    public static final int TYPE_ALIPAY = 0;
    public static final int TYPE_WECHAT = 1;
    public static final int TYPE_WECHAT_H5 = 3;
    public static final int TYPE_WECHAT_NATIVE = 4;

    private double createtime;
    private int payment_price;
    private int payment_type;
    private int status;

    public double getCreatetime() {
        return createtime;
    }

    public int getPayment_price() {
        return payment_price;
    }

    public int getPayment_type() {
        return payment_type;
    }

    public int getStatus() {
        return status;
    }

    public void setCreatetime(double createtime) {
        this.createtime = createtime;
    }

    public void setPayment_price(int payment_price) {
        this.payment_price = payment_price;
    }

    public void setPayment_type(int payment_type) {
        this.payment_type = payment_type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
