/*
 * Shows the deposit still to pay, an optional alert, and two pay buttons. setData or
 * setDepositAmount must come before onCreateView, which formats the amount once. The fragment is
 * its own click listener, and both buttons go through AuthManager.startPay with a BGDepositBean
 * type code. WeChat pay starts only if the WeChat checks pass, and otherwise a dialog opens.
 * Alipay starts without any check.
 */
package com.jallelor.bluegogo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.bean.BGDepositBean;
import com.jallelor.bluegogo.businessservice.ShareManager;
import com.jallelor.bluegogo.businessservice.authenticate.AuthManager;
import com.jallelor.bluegogo.base.BaseFragment;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.analytics.EventTracker;

public class DepositPayableFragment extends BaseFragment implements View.OnClickListener{

    private TextView depositPayableView;

    private ImageView wechatPayView;
    private ImageView alipayPayView;

    /**
     * Amount to pay in fen, read only while the view is built.
     */
    private float depositAmount;

    private String alert;

    public void setDepositAmount(int depositAmount) {
        this.depositAmount = depositAmount;
    }

    /**
     * The deposit to pay (fen), what is paid already, and a notice to show above the pay buttons.
     */
    public void setData(int depositPayable, int depositPaid, String alert) {
        this.depositAmount = depositPayable;
        this.alert = alert;
    }

    @Override
    public void onClick(View v) {
        // Tells the two pay buttons apart by view id; any other id falls through and does nothing.
        switch (v.getId()) {
                case R.id.iv_wechat_pay:
                    // Both checks must pass; if either fails, startPay is not called and the
                    // one-button dialog below opens instead.
                    if(ShareManager.getInstance().wxApi.isWXAppInstalled() && ShareManager.getInstance().wxApi.isWXAppSupportAPI()) {
                        // Uses the native WeChat type (4), not TYPE_WECHAT (1).
                        AuthManager.getInstance().startPay(getActivity(), BGDepositBean.TYPE_WECHAT_NATIVE);
                        EventTracker.trackEvent("", "");
                    } else {
                        BGCommonDialogActivity.startDialog(getActivity(), "", null, "OK", null, null, 100003);
                   }
                    break;
                // Alipay has no availability check here and starts payment at once.
                case R.id.iv_alipay_pay:
                    AuthManager.getInstance().startPay(getActivity(), BGDepositBean.TYPE_ALIPAY);
                    EventTracker.trackEvent("", "");
                    break;
            }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_deposit_payable, null);

        depositPayableView = (TextView)v.findViewById(R.id.tv_deposit_payable);
        // Same fen formatting as the paid screen: 29900 gives "299", 9950 gives "99.5".
        if (depositAmount%100 == 0) {
            depositPayableView.setText(String.valueOf((int) depositAmount/100));
        } else {
            depositPayableView.setText(String.valueOf(depositAmount/100f));
        }
        // The alert view is shown only when the alert has text; otherwise it keeps its layout
        // state.
        if (!TextUtils.isEmpty(alert)) {
            TextView alertView = (TextView) v.findViewById(R.id.tv_alert);
            alertView.setVisibility(View.VISIBLE);
            alertView.setText(alert);
        }
        wechatPayView = (ImageView)v.findViewById(R.id.iv_wechat_pay);
        alipayPayView = (ImageView)v.findViewById(R.id.iv_alipay_pay);
        // Both buttons route to onClick above, which must run after these views exist.
        alipayPayView.setOnClickListener(this);
        wechatPayView.setOnClickListener(this);
        return v;
    }


}
