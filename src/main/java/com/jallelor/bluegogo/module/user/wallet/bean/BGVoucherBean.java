/*
 * Gives the wallet module its own voucher type, adding nothing to the shared voucher base bean.
 */
package com.jallelor.bluegogo.module.user.wallet.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseVoucherBean;

public class BGVoucherBean extends BGBaseVoucherBean {
}
