/*
 * Lists the user's vouchers and, after each response, shows the list, an empty-state layout or an
 * error layout. onCreate runs initViews, then loadVouchers, which creates the adapter and shows
 * progress, then bindListeners. Pull-down sends the same request without a progress dialog. Only
 * pull-from-start is enabled, so the pull-up handler never fires. Between onStart and onStop the
 * activity listens to BGPushBroadcastReceiver, and a push whose "interface" value is 8 reloads
 * everything. The right title button opens the voucher rules page in BGWebPageActivity.
 */
package com.jallelor.bluegogo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.adapter.VoucherAdapter;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.businessservice.push.BGPushBroadcastReceiver;
import com.jallelor.bluegogo.account.request.VoucherListRequest;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshBase;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BGUserWalletVoucherActivity extends LoadingActivity implements
        BGPushBroadcastReceiver.PushListener,
        BGTitleBar.OnTitleItemActionListener {

    private BGTitleBar titleBar = null;
    private PullToRefreshListView voucherList;
    private VoucherAdapter adapter = null;
    /**
     * After each response exactly one of voucherList, emptyLayout and errorLayout is visible.
     */
    private LinearLayout emptyLayout, errorLayout;

    private void initViews(){
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "\u4f18\u60e0\u5238", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);
        titleBar.setItem("ID_RIGHT_BTN_1", View.VISIBLE, null, R.mipmap.common_info);

        voucherList = (PullToRefreshListView) findViewById(R.id.lv_voucher);
        // PULL_FROM_START enables only the pull-down gesture.
        voucherList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        emptyLayout = (LinearLayout)findViewById(R.id.ll_empty);
        errorLayout = (LinearLayout)findViewById(R.id.ll_error);
    }

    public static void start(Context context) {
        Intent it = new Intent(context, BGUserWalletVoucherActivity.class);
        context.startActivity(it);
    }

    /**
     * Lets callers add intent flags. For example, Intent.FLAG_ACTIVITY_NEW_TASK is required by
     * Android when the context is not an Activity.
     */
    public static void startWithFlags(Context context, int flags) {
        Intent it = new Intent(context, BGUserWalletVoucherActivity.class);
        it.addFlags(flags);
        context.startActivity(it);
    }

    private void loadVouchers() {
        // Each call installs a fresh adapter, so a push-triggered reload also starts from an empty
        // adapter.
        adapter = new VoucherAdapter(this);
        voucherList.setAdapter(adapter);

        VoucherListRequest voucherRequest = new VoucherListRequest(null);

        voucherRequest.setCallback(new ApiCallback() {
            @Override
            public void onMapResult(Map<String, ?> ret) {
                List vouchers = (List) ret.get("voucherList");
                // A success always hides the error layout, even if an earlier request had failed.
                errorLayout.setVisibility(View.GONE);
                // An empty result hides the list and shows the empty layout. The adapter is left
                // as it was, so old rows stay only in the hidden list.
                if (vouchers.size() == 0){
                    voucherList.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                else {
                    voucherList.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    adapter.clear();
                    adapter.addItems(vouchers);
                }
                hideLoading();
            }

            @Override
            public void onError(int returnCode, String errMsg) {
                errorLayout.setVisibility(View.VISIBLE);
                voucherList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                // hideLoading runs on both paths, so the progress shown before the request is
                // dismissed either way.
                hideLoading();
            }
        });
        // Progress is shown before the request starts, so the callback's hideLoading always comes
        // after it.
        showProgress(this, "\u6b63\u5728\u52a0\u8f7d");
        ApiRequest.execute(voucherRequest, String.valueOf(this.hashCode()));
    }

    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);

        voucherList.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Built the same way as in loadVouchers, but the existing adapter is
                        // reused instead of replaced.
                        VoucherListRequest voucherRequest = new VoucherListRequest(null);

                        voucherRequest.setCallback(new ApiCallback() {
                            @Override
                            public void onMapResult(Map<String, ?> ret) {
                                List vouchers = (List) ret.get("voucherList");
                                errorLayout.setVisibility(View.GONE);
                                if (vouchers.size() == 0){
                                    voucherList.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                                else {
                                    voucherList.setVisibility(View.VISIBLE);
                                    emptyLayout.setVisibility(View.GONE);
                                    adapter.clear();
                                    adapter.addItems(vouchers);
                                }
                                voucherList.onRefreshComplete();
                            }

                            @Override
                            public void onError(int returnCode, String errMsg) {
                                // On error the list is hidden even if it already held rows from an
                                // earlier load.
                                errorLayout.setVisibility(View.VISIBLE);
                                voucherList.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.GONE);
                                // onRefreshComplete is called in both callbacks, so the pull
                                // indicator stops whether the refresh succeeds or fails.
                                voucherList.onRefreshComplete();
                            }
                        });
                        ApiRequest.execute(voucherRequest, String.valueOf(hashCode()));
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                    }
                }
        );
    }

    @Override
    public void onTitleItemAction(View v, String titleID, String itemID, String tag) {
        switch (itemID) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
            case "ID_RIGHT_BTN_1":
                // The rules page URL is built on NetConfig.clientSecret and opened with the close
                // button enabled.
                String linkUrl = NetConfig.clientSecret +
                        "/static/html/bikerule/promotion.html";
                // The last argument true is passed as the web page's showsCloseBtnFlag.
                BGWebPageActivity.start(this, linkUrl, "\u4f18\u60e0\u5238\u89c4\u5219", true);
            default:
                break;
        }

    }

    @Override
    public void onPushResult(HashMap<String, Long> params) {

        // The push value arrives as a Long and intValue narrows it to int for the switch.
        int interfaceCode = (int) params.get("interface").intValue();

        switch (interfaceCode) {
            // Only code 8 reloads the vouchers. Every other push is ignored.
            case 8:
                loadVouchers();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_voucher);
        initViews();
        loadVouchers();
        bindListeners();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop with the same 256 argument, so pushes reach
        // this screen only while it is started.
        BGPushBroadcastReceiver.addListener(this, 256);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BGPushBroadcastReceiver.removeListener(this, 256);
    }


}
