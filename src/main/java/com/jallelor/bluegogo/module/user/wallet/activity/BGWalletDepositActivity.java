/*
 * Shows the wallet deposit screen and drives the deposit withdrawal flow. onCreate builds the
 * three fragments, wires listeners and calls loadDepositStatus, which shows the payable fragment
 * (status 0, title bar shown) or the paid fragment (status 1, title bar hidden), taking the data
 * from the launch extras or, when depositStatus is missing or -1, from an AuthStatusRequest. The
 * paid fragment's "AC_WITHDRAW" button starts withdraw; each server error code is collected in
 * errorCodes and routed to a dialog or screen, whose reply in onActivityResult either resends the
 * request with the collected codes or clears them. A successful withdrawal swaps in the withdraw
 * fragment with the title bar shown.
 */
package com.jallelor.bluegogo.module.user.wallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.businessservice.authenticate.AuthManager;
import com.jallelor.bluegogo.account.request.AuthStatusRequest;
import com.jallelor.bluegogo.bean.BGAuthStatusBean;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.business.usestate.UseStateRequest;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.utils.AppLogger;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.module.user.order.activity.BGOrderUnpayActivity;
import com.jallelor.bluegogo.libcommon.bean.BGOrderBean;
import com.jallelor.bluegogo.fragment.DepositPaidFragment;
import com.jallelor.bluegogo.fragment.DepositPayableFragment;
import com.jallelor.bluegogo.fragment.DepositWithdrawFragment;
import com.jallelor.bluegogo.account.request.WithdrawDepositsRequest;
import com.google.gson.Gson;

import java.util.Map;

/**
 * 我的钱包 -> 押金
 */
public class BGWalletDepositActivity extends LoadingActivity implements BGTitleBar.OnTitleItemActionListener, DepositPaidFragment.OnPaidDepositListener, DepositWithdrawFragment.OnDepositWithdrawListener {

    /**
     * {@link #titleBar} 标题栏
     */
    private BGTitleBar titleBar = null;

    /**
     * 已支付押金fragment
     */
    private DepositPaidFragment paidFragment = null;

    /**
     * 待支付押金fragment
     */
    private DepositPayableFragment payableFragment = null;

    /**
     * 押金退款
     */
    private DepositWithdrawFragment withdrawFragment;

    /**
     * 未支付订单
     */
    private BGOrderBean order;

    /**
     * errorCodes 将错误码累加
     */
    private StringBuilder errorCodes = new StringBuilder();

    /**
     * Passing depositStatus -1 makes loadDepositStatus fetch the status from the server and ignore
     * the other extras; with 0 or 1 the fragment is filled straight from these values.
     */
    public static void start(Context context, int depositStatus, int depositPayable, int depositPaid, int depositType, String alert, String depositCardDesc) {
        Intent intent = new Intent(context, BGWalletDepositActivity.class);
        intent.putExtra("depositStatus", depositStatus);
        intent.putExtra("depositPayable", depositPayable);
        intent.putExtra("depositPaid", depositPaid);
        intent.putExtra("depositType", depositType);
        intent.putExtra("alert", alert);
        intent.putExtra("depositCardDesc", depositCardDesc);
        context.startActivity(intent);
    }

    /**
     * 申请押金退款
     */
    private void withdraw(final String tempErrorCode) {
        // tempErrorCode is the comma-separated list of codes collected so far, or "" for a fresh
        // attempt started from onButtonAction.
        showProgress(this, "提现中");
        WithdrawDepositsRequest request = new WithdrawDepositsRequest(tempErrorCode);
        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int errorCode, String message) {
                BGWalletDepositActivity.this.hideLoading();
                String title = null;
                String errorMsg = message;
                // 1.防止重复错误码的累加
                String[] codes = errorCodes.toString().split(",");
                // The stored codes are split on commas and compared as strings, so each code is
                // kept once. Example: errorCodes "1049" and error 1082 gives "1049,1082"; a second
                // 1049 leaves it unchanged. A comma is added only when the builder is non-empty,
                // so the first code has no leading comma.
                boolean contained = false;
                for (String code : codes) {
                    if (code.equals(String.valueOf(errorCode))) {
                        contained = true;
                        break;
                    }
                }
                if (!contained) {
                    if (!TextUtils.isEmpty(errorCodes.toString())) {
                        errorCodes.append(",");
                    }
                    errorCodes.append(errorCode);
                }
                AppLogger.log("BGWalletDepositActivity", "sbErrorCode : " + errorCodes.toString());

                // 2.如果错误信息中包含标题
                if (message.contains("#$#")) {
                    // The separator is escaped for the regex, and limit -1 keeps a trailing empty
                    // part. Example: "Notice#$#Body" gives title "Notice" and errorMsg "Body";
                    // "Notice#$#" gives errorMsg "".
                    String[] values = message.split("#\\$#", -1);
                    title = values[0];
                    errorMsg = values[1];
                    AppLogger.log("BGWalletDepositActivity", "errorTitle: " + "\n" + values[0] + "\n" + "errorMsg: " + "\n" + values[1]);
                }

                // 3.错误码类型
                switch (errorCode) {
                    // These codes end the flow: the collected codes are cleared and a one-button
                    // dialog shows the message.
                    case 1031:
                    case 1043:
                    case 1063:
                    case 1064:
                    case 1111:
                    case 10009:
                        // 清除已累加的错误码
                        errorCodes.delete(0, errorCodes.length());
                        BGCommonDialogActivity.startDialogSmall(BGWalletDepositActivity.this, null, errorMsg, "确定", null, null, false, -1);
                        break;
                    // Looks up an unpaid order; the dialog that may follow is handled by case 2 in
                    // onActivityResult.
                    case 1033:
                        checkUnpaidOrder();
                        break;
                    // The last argument, 1, is the case onActivityResult handles for this dialog;
                    // result 2 resends with the collected codes, anything else clears them.
                    case 1049:
                        BGCommonDialogActivity.startDialogSmall(BGWalletDepositActivity.this, null, errorMsg, null, "退款至现金余额", "取消退款", false, 1);
                        break;
                    case 1081:
                        // The image dialogs for 1081, 1082 and 1091 pass 6, 3 and 7, matching
                        // cases in onActivityResult where result 115 resends the collected codes
                        // and anything else clears them.
                        BGCommonDialogWithImgActivity.show(BGWalletDepositActivity.this, R.drawable.user_wallet_withdraw_banner, title, errorMsg, "继续退款", "留下来", 6);
                        break;
                    case 1082:
                        BGCommonDialogWithImgActivity.show(BGWalletDepositActivity.this, R.drawable.user_wallet_withdraw_banner, title, errorMsg, "继续退款", "取消退款", 3);
                        break;
                    case 1083:
                        // Opens the cause list, answered in case 4; by then 1083 is already in
                        // errorCodes because codes are collected before this switch.
                        BGWalletWithdrawCauseListActivity.start(BGWalletDepositActivity.this, 4);
                        break;
                    case 1085:
                        // Opens the balance info screen; the collected codes are kept, not
                        // cleared.
                        BGBalanceInfoActivity.start(BGWalletDepositActivity.this);
                        break;
                    case 1091:
                        BGCommonDialogWithImgActivity.show(BGWalletDepositActivity.this, R.drawable.user_wallet_withdraw_banner, title, errorMsg, "继续退款", "留下来", 7);
                        break;
                    default:
                        ToastUtils.show(errorMsg);
                        break;
                }
            }

            @Override
            public void onStringMapResult(Map<String, String> extra) {
                BGWalletDepositActivity.this.hideLoading();
                // Withdrawal starts from the paid fragment, which runs with the title bar hidden,
                // so the bar is shown again for the withdraw fragment.
                showTitleBar();
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, withdrawFragment).commit();
            }
        });
        ApiRequest.execute(request, String.valueOf(hashCode()));
    }

    /**
     * 初始化自定义Fragment
     */
    private void initFragments() {
        // The title bar is looked up here too, so this must run before bindListeners,
        // loadDepositStatus and any show or hide of the title bar.
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        paidFragment = new DepositPaidFragment();
        payableFragment = new DepositPayableFragment();
        withdrawFragment = new DepositWithdrawFragment();

        // Only the paid fragment reports button actions to onButtonAction; the withdraw fragment's
        // listener is set in bindListeners and the payable fragment gets none.
        paidFragment.setListener(this);
    }

    /**
     * 显示标题栏
     */
    private void showTitleBar() {
        titleBar.setVisibility(View.VISIBLE);

        titleBar.setItem("ID_TITLE", View.VISIBLE, "押金", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);
        // The right-hand text opens the deposit record list through onTitleItemAction.
        titleBar.setItem("ID_RIGHT_TEXT", View.VISIBLE, getString(R.string.title_deposit_list), -1);

        titleBar.setDividerVisible(true);
    }

    /**
     * 隐藏标题栏
     */
    private void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);
        withdrawFragment.setListener(this);
    }

    /**
     * 加载不同的押金状态
     */
    private void loadDepositStatus() {
        // -1 is the default here, so a missing extra and an explicit -1 both take the server path.
        if (getIntent().getIntExtra("depositStatus", -1) == -1) {

            AuthStatusRequest request = new AuthStatusRequest(0);
            request.setCallback(new ApiCallback() {
                @Override
                public void onError(int errorCode, String message) {
                    hideLoading();
                }

                @Override
                public void onBeanResult(BGBaseBean baseBean) {
                    hideLoading();

                    BGAuthStatusBean authStatusBean = (BGAuthStatusBean) baseBean;
                    // Only statuses 0 and 1 show a fragment; any other value leaves the container
                    // empty. For status 1 the card description is passed as an empty string.
                    switch (authStatusBean.getDepositStatus()) {
                        case 0:
                            showTitleBar();
                            payableFragment.setData(authStatusBean.getDepositPayable(), authStatusBean.getDepositPaid(), authStatusBean.getAlert());
                            getFragmentManager().beginTransaction().replace(R.id.fragment_container, payableFragment).commit();
                            break;
                        case 1:
                            hideTitleBar();
                            paidFragment.setData(authStatusBean.getDepositPaid(), authStatusBean.getDepositType(), "");
                            getFragmentManager().beginTransaction().replace(R.id.fragment_container, paidFragment).commit();
                            break;
                    }
                }
            });
            // The progress dialog is dismissed by hideLoading in both callbacks of this request.
            showProgress(this, "正在加载");
            ApiRequest.request(request);
        } else {
            // The extra is known to be present here, so the default 0 is not reached.
            switch (getIntent().getIntExtra("depositStatus", 0)) {
                case 0:
                    showTitleBar();
                    payableFragment.setData(getIntent().getIntExtra("depositPayable", 0), getIntent().getIntExtra("depositPaid", 0), getIntent().getStringExtra("alert"));
                    getFragmentManager().beginTransaction().replace(R.id.fragment_container, payableFragment).commit();
                    break;
                case 1:
                    hideTitleBar();
                    paidFragment.setData(getIntent().getIntExtra("depositPaid", 0), getIntent().getIntExtra("depositType", 0), getIntent().getStringExtra("depositCardDesc"));
                    getFragmentManager().beginTransaction().replace(R.id.fragment_container, paidFragment).commit();
                    break;
            }
        }

    }

    /**
     * 查询是否存在未支付订单
     */
    private void checkUnpaidOrder() {
        UseStateRequest task = new UseStateRequest();
        task.setCallback(new ApiCallback() {
            @Override
            public void onError(int errorCode, String message) {
            }

            @Override
            public void onMapResult(Map<String, ?> data) {
                // Only a numeric "type" of 6 with a non-null "info" acts; other types and request
                // errors do nothing.
                if (data.containsKey("type") && data.get("type") instanceof Number) {
                    switch (((Number) data.get("type")).intValue()) {
                        case 6:
                            if (data.containsKey("info") && data.get("info") != null) {
                                Gson gson = new Gson();
                                // The info map is turned back into JSON and parsed into
                                // BGOrderBean; the result stays in order for onActivityResult case
                                // 2, which opens the unpaid order screen when the result code is
                                // 1.
                                order = gson.fromJson(gson.toJson(data.get("info")), BGOrderBean.class);
                                BGCommonDialogActivity.startDialogSmall(BGWalletDepositActivity.this, null, "您有未支付订单，支付完成后才能继续使用", null, "稍后支付", "立即支付", false, 2);
                            }
                            break;
                    }
                }
            }
        });
        ApiRequest.request(task);
    }


    @Override
    public void onTitleItemAction(View view, String leftOrRight, String itemId, String itemText) {
        switch (itemId) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
            case "ID_RIGHT_TEXT":
                BGWalletDepositListActivity.start(this);
                break;
        }
    }

    @Override
    public void onButtonAction(String buttonId) {
        switch (buttonId) {
            case "AC_WITHDRAW":
                EventTracker.trackEvent("押金页", "押金退款");
                // A fresh withdrawal clears any codes left from an earlier attempt and sends none.
                errorCodes.delete(0, errorCodes.length());
                withdraw("");
                break;
        }
    }

    @Override
    public void showWithdrawTip() {
        // Called by the withdraw fragment to fill its status and tip texts from string resources.
        withdrawFragment.setTip(getString(R.string.user_wallet_deposit_withdraw_status), getString(R.string.user_wallet_deposit_withdraw_tip));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case answers a dialog or screen opened from withdraw's error handling; resending
        // passes the collected codes back to the server, declining clears them so the next attempt
        // starts without them.
        switch (requestCode) {
            case 1:
                if (resultCode == 2) {
                    EventTracker.trackEvent("押金页", "超退时限退至现金余额");
                    withdraw(errorCodes.toString());
                } else {
                    EventTracker.trackEvent("押金页", "超退时限取消退款");
                    errorCodes.delete(0, errorCodes.length());
                }
                break;
            case 2:
                if (resultCode == 1) {
                    BGOrderUnpayActivity.start(this, order);
                }
                break;
            case 3:
                if (resultCode == 115) {
                    EventTracker.trackEvent("押金页", "返现特权卡继续退款");
                    withdraw(errorCodes.toString());
                } else {
                    EventTracker.trackEvent("押金页", "返现特权卡留下来");
                    errorCodes.delete(0, errorCodes.length());
                }
                break;
            case 4:
                // The extra can be missing, in which case the codes are resent as they are.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        int intExtra = data.getIntExtra("errorCode", -1);
                        if (intExtra == 1084) {
                            // Example: errorCodes "1083" becomes "1083,1084" before the request is
                            // sent again.
                            errorCodes.append(",1084");
                        }
                    }
                    withdraw(errorCodes.toString());
                } else {
                    errorCodes.delete(0, errorCodes.length());
                }
                break;
            case 6:
                if (resultCode == 115) {
                    EventTracker.trackEvent("押金页", "押金99元继续退款");
                    withdraw(errorCodes.toString());
                } else {
                    EventTracker.trackEvent("押金页", "押金99元留下来");
                    errorCodes.delete(0, errorCodes.length());
                }
                break;
            case 7:
                if (resultCode == 115) {
                    EventTracker.trackEvent("押金页", "特权卡0元继续退款");
                    withdraw(errorCodes.toString());
                } else {
                    EventTracker.trackEvent("押金页", "特权卡0元留下来");
                    errorCodes.delete(0, errorCodes.length());
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initFragments, which finds the title bar in this layout;
        // loadDepositStatus runs last because it uses the fragments and the title bar.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_deposit);

        // 初始化Fragment
        initFragments();

        // 绑定监听器
        bindListeners();

        // 加载押金状态
        loadDepositStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 押金支付进行中时查询支付结果
        if (AuthManager.getInstance().isPaying()) {
            // Checked on every resume, so a deposit payment still in progress restarts
            // AuthManager's countdown, tagged with this class name.
            AuthManager.getInstance().startCountdown(this, BGWalletDepositActivity.class.getName());
        }
    }
}
