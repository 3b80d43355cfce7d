/*
 * Wallet screen that shows the voucher count and deposit state returned by a WalletRequest. The
 * wallet is loaded in onResume, so the first display and every return from the voucher or deposit
 * screens fetch fresh data. The voucher row's listener is fixed at creation. The deposit row's
 * listener is set only when a request finishes: after an error it retries the load, and after a
 * success it opens the deposit screen with the latest walletInfo.
 */
package com.jallelor.bluegogo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.account.request.WalletRequest;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.bean.BGWalletInfoBean;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;

public class BGUserWalletActivity extends LoadingActivity implements BGTitleBar.OnTitleItemActionListener {

    private BGTitleBar titleBar = null;

    private RelativeLayout voucherLayout = null;
    private RelativeLayout depositLayout = null;

    private TextView voucherText = null;
    private TextView depositText = null;

    /**
     * Holds the last successful response and is read by the deposit row's listener; it stays null
     * until the first success.
     */
    private BGWalletInfoBean walletInfo = null;

    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);

        voucherLayout = (RelativeLayout) findViewById(R.id.rl_voucher);
        depositLayout = (RelativeLayout) findViewById(R.id.rl_deposit);

        voucherText = (TextView) findViewById(R.id.tv_voucher);
        depositText = (TextView) findViewById(R.id.tv_deposit);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, BGUserWalletActivity.class);
        context.startActivity(intent);
    }

    private void setListeners() {
        titleBar.setOnTitleItemActionListener(this);

        // This listener does not depend on loaded data, so the voucher row works even before or
        // without a successful load.
        voucherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent("", "");
                BGUserWalletVoucherActivity.start(BGUserWalletActivity.this);
            }
        });
    }

    private void loadWalletInfo() {
        WalletRequest request = new WalletRequest(0);
        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int code, String message) {
                hideLoading();
                ToastUtils.show(message);
                // After a failure, tapping the deposit row reloads instead of navigating, with a
                // progress dialog and the same callbacks.
                depositLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadWalletInfo();
                    }
                });
            }

            @Override
            public void onBeanResult(BGBaseBean beanResult) {
                hideLoading();
                walletInfo = (BGWalletInfoBean) beanResult;
                // A count of zero shows empty text; otherwise the number is shown as a string,
                // e.g. 3 becomes "3".
                if (walletInfo.getVoucherCount() == 0) {
                    voucherText.setText("");
                } else {
                    voucherText.setText(walletInfo.getVoucherCount() + "");
                }
                // Status 1 is drawn grey and 0 blue. Any other value leaves the previous colour
                // and text untouched.
                if (walletInfo.getDepositStatus() == 1) {
                    depositText.setTextColor(getResources().getColor(R.color.common_grey_BBBBBB));
                    depositText.setText("");
                } else if (walletInfo.getDepositStatus() == 0) {
                    depositText.setTextColor(getResources().getColor(R.color.common_blue_0090FF));
                    depositText.setText("");
                }
                // This replaces any retry listener from an earlier failure, since a view keeps
                // only one OnClickListener.
                depositLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.trackEvent("", "");
                        // Status, payable and paid are passed as int extras, which
                        // BGUserWalletDepositActivity reads back in showDepositFragment.
                        BGUserWalletDepositActivity.start(BGUserWalletActivity.this, walletInfo.getDepositStatus(),
                                walletInfo.getDepositPayable(), walletInfo.getDepositPaid());
                    }
                });
            }
        });

        showProgress(BGUserWalletActivity.this, "");
        ApiRequest.execute(request, String.valueOf(hashCode()));
    }

    @Override
    public void onTitleItemAction(View view, String str, String itemId, String extra) {
        switch (itemId) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        initViews();
        setListeners();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means each resume issues a new request and shows
        // progress.
        loadWalletInfo();
    }

}
