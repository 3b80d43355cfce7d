/*
 * Deposit screen that picks a fragment from the depositStatus extra. Status 0 shows
 * DepositPayableFragment with the payable amount, and status 1 shows DepositPaidFragment with the
 * paid amount. When request code 1 returns result 1, refreshDeposit sends a
 * WithdrawDepositsRequest and, on success, swaps in DepositWithdrawFragment. Error 1033 leads to
 * checkUnpaidOrder, which stores an unpaid order and asks the user with request code 2; confirming
 * opens that order's payment screen. Pingpp payment results go to AuthManager, and onResume
 * restarts AuthManager's countdown while a payment is in progress.
 */
package com.jallelor.bluegogo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.account.request.WithdrawDepositsRequest;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.businessservice.authenticate.AuthManager;
import com.jallelor.bluegogo.fragment.DepositPaidFragment;
import com.jallelor.bluegogo.fragment.DepositPayableFragment;
import com.jallelor.bluegogo.fragment.DepositWithdrawFragment;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.business.usestate.UseStateRequest;
import com.jallelor.bluegogo.libcommon.bean.BGOrderBean;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.google.gson.Gson;
import com.pingplusplus.android.Pingpp;

import java.util.Map;

/**
 * <p/>
 * CN: 押金
 */
public class BGUserWalletDepositActivity extends LoadingActivity implements BGTitleBar.OnTitleItemActionListener {

    private BGTitleBar titleBar = null;

    private DepositPaidFragment paidFragment = null;
    private DepositPayableFragment payableFragment = null;
    /**
     * Set by checkUnpaidOrder and read when request code 2 returns result 1; it stays null until a
     * type 6 response with info arrives.
     */
    private BGOrderBean unpaidOrder;

    private void initViews() {
        Log.e("", "initViews: ");
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);
        titleBar.setItem("ID_RIGHT_TEXT", View.VISIBLE, getString(R.string.title_deposit_list), -1);
        titleBar.setDividerVisible(true);

        // Both fragments are created up front, though showDepositFragment attaches at most one.
        paidFragment = new DepositPaidFragment();
        payableFragment = new DepositPayableFragment();
    }

    public static void start(Context context, int depositStatus, int depositPayable, int depositPaid) {
        Intent intent = new Intent(context, BGUserWalletDepositActivity.class);
        intent.putExtra("depositStatus", depositStatus);
        intent.putExtra("depositPayable", depositPayable);
        intent.putExtra("depositPaid", depositPaid);
        context.startActivity(intent);
    }

    private void setListeners() {
        titleBar.setOnTitleItemActionListener(this);
    }

    private void showDepositFragment() {
        // A missing extra defaults to 0, which shows the payable fragment. A status other than 0
        // or 1 leaves the container empty.
        int depositStatus = getIntent().getIntExtra("depositStatus", 0);
        switch (depositStatus) {
            case 0:
                payableFragment.setDepositAmount(getIntent().getIntExtra("depositPayable", 0));
                // The amount is set before the commit, so the fragment has it when it is attached;
                // replace keeps a single fragment in the container.
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, payableFragment).commit();
                break;
            case 1:
                paidFragment.setDepositAmount(getIntent().getIntExtra("depositPaid", 0));
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, paidFragment).commit();
                break;
        }
    }

    private void refreshDeposit() {
        EventTracker.trackEvent("", "");

        showProgress(this, "");
        WithdrawDepositsRequest withdrawRequest = new WithdrawDepositsRequest();
        withdrawRequest.setCallback(new ApiCallback() {
            @Override
            public void onError(int code, String message) {
                hideLoading();
                // Code 1033 starts the unpaid-order check. Code 1063 shows the server message in a
                // dialog with request code 3, which onActivityResult does not handle. Any other
                // code is only toasted.
                if (code == 1033) checkUnpaidOrder();
                else if (code == 1063) {
                    BGCommonDialogActivity.startDialog(BGUserWalletDepositActivity.this, null, message, "OK", null, null, 3);
                } else ToastUtils.show(message);
            }

            @Override
            public void onStringMapResult(Map<String, String> resultMap) {
                hideLoading();
                // A successful withdraw replaces whichever deposit fragment is showing with a new
                // DepositWithdrawFragment.
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, new DepositWithdrawFragment()).commit();
            }
        });
        ApiRequest.execute(withdrawRequest, String.valueOf(hashCode()));
    }

    private void checkUnpaidOrder() {
        // No progress is shown here, and onError does nothing, so a failed check leaves the screen
        // unchanged.
        UseStateRequest request = new UseStateRequest();
        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onMapResult(Map<String, ?> resultMap) {
                // Type is accepted as any Number and compared through intValue, so both 6 and 6.0
                // reach case 6.
                if (resultMap.containsKey("type"))
                    if (resultMap.get("type") instanceof Number)
                        switch (((Number) resultMap.get("type")).intValue()) {
                            case 6:
                                if (resultMap.containsKey("info"))
                                    if (resultMap.get("info") != null) {
                                        Gson gson = new Gson();
                                        // Info is written back to JSON and parsed again, turning
                                        // the untyped map value into a BGOrderBean.
                                        unpaidOrder = gson.fromJson(gson.toJson(resultMap.get("info")), BGOrderBean.class);
                                        // Request code 2 links this dialog to the branch in
                                        // onActivityResult that opens the unpaid order.
                                        BGCommonDialogActivity.startDialog(BGUserWalletDepositActivity.this, null, "您有未支付订单，支付完成后才能继续使用", null, "Cancel", "OK", 2);
                                    }
                                break;
                        }
            }
        });
        ApiRequest.request(request);
    }

    @Override
    public void onTitleItemAction(View view, String str, String itemId, String extra) {
        switch (itemId) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
            case "ID_RIGHT_TEXT":
                BGUserWalletDepositListActivity.start(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 支付结果
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT && resultCode == RESULT_OK)
            AuthManager.getInstance().handlePayResult(this, data, BGUserWalletDepositActivity.class.getName());
        // Result code 1 from request code 1 starts the withdraw request.
        if (requestCode == 1 && resultCode == 1) refreshDeposit();
        if (requestCode == 2 && resultCode == 1) BGUserOrderUnpayActivity.start(BGUserWalletDepositActivity.this, unpaidOrder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_deposit);
        initViews();
        setListeners();
        showDepositFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While AuthManager reports a payment in progress, every resume calls startCountdown with
        // this class name.
        if (AuthManager.getInstance().isPaying())
            AuthManager.getInstance().startCountdown(this, BGUserWalletDepositActivity.class.getName());
    }

}
