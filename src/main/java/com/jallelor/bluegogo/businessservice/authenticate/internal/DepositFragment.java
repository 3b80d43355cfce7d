/*
 * Shows the deposit amount and starts a payment through AuthManager when the user taps a payment
 * option. The hosting activity sets the amount before the view is created, because the text is
 * filled only in onCreateView.
 */
package com.jallelor.bluegogo.businessservice.authenticate.internal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.base.BaseFragment;
import com.jallelor.bluegogo.businessservice.ShareManager;
import com.jallelor.bluegogo.businessservice.authenticate.AuthManager;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;

public class DepositFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Amount in hundredths, as handed in by BGAuthActivity; it stays 0 if setDeposit is never
     * called.
     */
    private int deposit = 0;

    private ImageView wechatButton = null;
    private ImageView alipayButton = null;
    private TextView depositText = null;

    public void setDeposit(int deposit) {
        this.deposit = deposit;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_wechat_pay://微信支付
                // WeChat payment starts only when the app is installed and supports the API.
                // Otherwise a dialog with code 100002 is shown and no payment begins.
                if (!ShareManager.getInstance().wxApi.isWXAppInstalled() || !ShareManager.getInstance().wxApi.isWXAppSupportAPI()) {//微信未安装或不支持时弹出对话框
                    BGCommonDialogActivity.startDialog(getActivity(),"",null
                            ,"OK",null,null,100002);
                } else {
                    // Channel 4 is passed for WeChat and 0 for Alipay below.
                    AuthManager.getInstance().startPay(getActivity(), 4);
                    EventTracker.trackEvent("", "");
                }
                break;
            case R.id.iv_alipay_pay://支付宝
                AuthManager.getInstance().startPay(getActivity(), 0);
                EventTracker.trackEvent("", "");
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup contaner, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auth_deposit, null);

        depositText = (TextView) view.findViewById(R.id.tv_deposit_number);
        // Whole amounts show without decimals: 29900 gives "299", while 29950 goes through float
        // division and gives "299.5".
        if (deposit % 100 == 0) {
            depositText.setText(String.valueOf(deposit / 100));
        } else {
            depositText.setText(String.valueOf(deposit / 100f));
        }

        alipayButton = (ImageView) view.findViewById(R.id.iv_alipay_pay);
        wechatButton = (ImageView) view.findViewById(R.id.iv_wechat_pay);

        alipayButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        return view;
    }
}
