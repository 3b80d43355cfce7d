package com.jallelor.bluegogo.module.user.wallet.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

/**
 * What a redeemed voucher code gave: a number of vouchers worth an amount (fen), or an image to
 * show instead.
 */
public class BGRedeemBean extends BGBaseBean {

    private String image;
    private int count;
    private int amount;

    public String getImage() {
        return image;
    }

    public int getCount() {
        return count;
    }

    public int getAmount() {
        return amount;
    }
}
