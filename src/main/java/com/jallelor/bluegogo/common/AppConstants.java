package com.jallelor.bluegogo.common;

/**
 * Preference keys shared by the screens.
 */
public class AppConstants {
    /** The pay channel last used for an order ("alipay", "weixin" or "wallet"). */
    public static final String PREF_PAY_TYPE = "pref_pay_type";
}
