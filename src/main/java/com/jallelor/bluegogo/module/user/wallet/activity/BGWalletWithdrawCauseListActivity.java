/*
 * Shows a list of refund reasons loaded from the server and submits the chosen reason as a refund
 * request. onCreate finds the views, attaches the listeners, then starts the reason-list request.
 * Tapping a row stores that reason's id, and the submit button sends it. A success returns
 * RESULT_OK to the caller. Error code 1084 opens a dialog screen whose answer comes back through
 * onActivityResult, where the user either abandons and continues or stays via cancelRefund.
 */
package com.jallelor.bluegogo.module.user.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.module.user.wallet.adapter.WithdrawCauseAdapter;
import com.jallelor.bluegogo.module.user.wallet.bean.BGWithdarwCauseBean;
import com.jallelor.bluegogo.module.user.wallet.request.ApplyRefundRequest;
import com.jallelor.bluegogo.module.user.wallet.request.CauseListRequest;
import com.jallelor.bluegogo.module.user.wallet.request.RetainDepositRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BGWalletWithdrawCauseListActivity extends LoadingActivity implements BGTitleBar.OnTitleItemActionListener {

    private BGTitleBar titleBar = null;
    private Button cancelButton;
    private Button submitButton;

    private ListView causeListView;
    /**
     * Starts empty and is replaced wholesale by the server list in loadCauses. Row clicks index
     * straight into it, so it has to hold the same items, in the same order, as the adapter.
     */
    private List<BGWithdarwCauseBean> causes = new ArrayList<BGWithdarwCauseBean>();
    private WithdrawCauseAdapter causeAdapter;
    /**
     * Null until a row is tapped, then the id of the last tapped row. The submit handler refuses
     * to send while it is null or empty.
     */
    private String selectedCauseId;

    /**
     * Started for a result. The caller gets RESULT_OK after a successful refund, or RESULT_OK with
     * an "errorCode" extra of 1084 when the user abandons from the dialog. Leaving any other way
     * returns no explicit result.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, BGWalletWithdrawCauseListActivity.class), requestCode);
    }

    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "请填写退押金原因", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);
        titleBar.setDividerVisible(true);

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        submitButton = (Button) findViewById(R.id.btn_submit);

        causeListView = (ListView) findViewById(R.id.lv_wallet_withdraw_cause);
        causeAdapter = new WithdrawCauseAdapter(this);
        causeListView.setAdapter(causeAdapter);
    }

    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);

        causeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps are ignored until a non-empty list has arrived. The click position maps
                // directly to the list, so tapping the third row picks causes.get(2) and
                // highlights position 2 in the adapter.
                if (causes.size() > 0) {
                    BGWithdarwCauseBean bean = causes.get(i);
                    selectedCauseId = bean.getId();
                    causeAdapter.setSelectedPosition(i);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes without calling setResult, so the caller receives the default
                // RESULT_CANCELED.
                EventTracker.trackEvent("押金页", "退押原因页继续使用");
                BGWalletWithdrawCauseListActivity.this.finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TextUtils.isEmpty treats both null (nothing tapped yet) and "" as no selection.
                if (TextUtils.isEmpty(selectedCauseId)) {
                    ToastUtils.show("请选择退款原因");
                } else {
                    EventTracker.trackEvent("押金页", "退押原因页退款");
                    ApplyRefundRequest refundRequest = new ApplyRefundRequest(selectedCauseId);
                    refundRequest.setCallback(new ApiCallback() {
                        @Override
                        public void onStringMapResult(Map<String, String> map) {
                            super.onStringMapResult(map);
                            // RESULT_OK carries no Intent here, which is how the caller can tell
                            // this path from the abandon path handled in onActivityResult.
                            setResult(Activity.RESULT_OK);
                            BGWalletWithdrawCauseListActivity.this.finish();
                        }

                        @Override
                        public void onError(int code, String message) {
                            BGWalletWithdrawCauseListActivity.this.hideLoading();
                            // Only code 1084 opens the image dialog, started with request code 78
                            // so its answer is routed back to onActivityResult. Every other error
                            // just shows the server message as a toast.
                            if (code == 1084) {
                                BGCommonDialogWithImgActivity.show(BGWalletWithdrawCauseListActivity.this, R.drawable.user_wallet_withdraw_voucher_img,
                                        "", message, "放弃并继续退款", "留下来", 78);
                            } else {
                                ToastUtils.show(message);
                            }
                        }
                    });

                    // The progress indicator goes up before the request runs, and onError hides
                    // it. The hashCode string tags the request with this activity instance.
                    BGWalletWithdrawCauseListActivity.this.showProgress(BGWalletWithdrawCauseListActivity.this, "正在加载");
                    ApiRequest.execute(refundRequest, String.valueOf(hashCode()));
                }
            }
        });
    }

    private void loadCauses() {
        CauseListRequest causeRequest = new CauseListRequest();
        causeRequest.setCallback(new ApiCallback() {
            @Override
            public void onMapResult(Map<String, ?> map) {
                //加载退款原因列表成功
                BGWalletWithdrawCauseListActivity.this.hideLoading();
                // The unchecked cast trusts that the "list" entry of the result map holds
                // BGWithdarwCauseBean items. The adapter is cleared before refilling so that its
                // rows stay aligned with causes for the click handler.
                causes = (List<BGWithdarwCauseBean>) map.get("list");
                causeAdapter.clear();
                causeAdapter.addItems(causes);
            }

            @Override
            public void onError(int code, String message) {
                BGWalletWithdrawCauseListActivity.this.hideLoading();
                ToastUtils.show(message);
            }
        });

        showProgress(BGWalletWithdrawCauseListActivity.this, "正在加载");
        ApiRequest.execute(causeRequest, String.valueOf(hashCode()));
    }

    @Override
    public void onTitleItemAction(View titleRootView, String itemContent, String itemId, String itemExtra) {
        // Only the left back button is handled. Any other item id falls through with no effect.
        switch (itemId) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the dialog started with request code 78. Result 115 returns RESULT_OK
        // with errorCode 1084 to the caller and closes this screen. Result 116 sends the retain
        // request instead. Any other result code leaves the screen open.
        if (requestCode == 78) {
            if (resultCode == 115) {//放弃并继续退款
                EventTracker.trackEvent("押金页", "保押优惠券放弃并继续退款");
                Intent intent = new Intent();
                intent.putExtra("errorCode", 1084);
                setResult(Activity.RESULT_OK, intent);
                finish();

            } else if (resultCode == 116) {//取消退款
                EventTracker.trackEvent("押金页", "保押送优惠券留下来");
                cancelRefund();
            }
        }
    }

    /**
     * Sends the retain request without showing progress. On success the screen finishes without
     * setting a result. On error only the base callback runs, so the user stays on this screen.
     */
    private void cancelRefund() {
        RetainDepositRequest retainRequest = new RetainDepositRequest();
        retainRequest.setCallback(new ApiCallback() {

            @Override
            public void onStringMapResult(Map<String, String> map) {
                super.onStringMapResult(map);
                BGWalletWithdrawCauseListActivity.this.finish();
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);

            }
        });

        ApiRequest.execute(retainRequest, String.valueOf(hashCode()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_withdraw_cause);

        // The order matters: initViews must run first because bindListeners attaches to the views
        // it finds, and loadCauses comes last so its callback can fill an adapter that already
        // exists.
        initViews();
        bindListeners();
        loadCauses();
    }
}
