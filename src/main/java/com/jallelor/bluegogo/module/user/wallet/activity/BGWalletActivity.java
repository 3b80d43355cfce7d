/*
 * Runs the wallet screen: one wallet-info row in a pull-to-refresh list, plus a recharge button
 * whose style depends on the server data. initViews builds the list with a placeholder bean and
 * wires the pull and recharge listeners. The load is started from onResume rather than onCreate,
 * so data is fetched again each time the screen returns to the foreground, including after the
 * recharge screen closes. A response first restyles the recharge button and then replaces the
 * single row. The shared refreshing flag decides whether the pull animation or the progress dialog
 * is ended.
 */
package com.jallelor.bluegogo.module.user.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshBase;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshListView;
import com.jallelor.bluegogo.module.user.wallet.adapter.WalletInfoAdapter;
import com.jallelor.bluegogo.bean.BGWalletInfoBean;
import com.jallelor.bluegogo.account.request.WalletRequest;

/**
 * 电子钱包页
 */
public class BGWalletActivity extends LoadingActivity implements BGTitleBar.OnTitleItemActionListener {

    private BGTitleBar titleBar = null;
    private PullToRefreshListView listView;
    private TextView prepaidButton;
    private WalletInfoAdapter adapter;

    /**
     * Set only by the pull listener and cleared by either callback. While it is true,
     * requestWalletInfo skips the progress dialog.
     */
    boolean refreshing = false;

    /**
     * Entry wallet activity
     *
     * @param context
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, BGWalletActivity.class));
    }

    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "钱包", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);
        titleBar.setDividerVisible(true);
        prepaidButton = (TextView) findViewById(R.id.tv_prepaid);
        listView = (PullToRefreshListView) findViewById(R.id.lv_wallet);
        adapter = new WalletInfoAdapter(this);
        listView.setAdapter(adapter);
        // Placeholder row, so the list can draw before the first response requested in onResume
        // arrives.
        adapter.getDataList().add(new BGWalletInfoBean());
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshing = true;
                requestWalletInfo();
            }
        });
        prepaidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent("钱包","充值");
                // Passes request code 2, but this activity does not override onActivityResult. The
                // data refresh after recharging comes from onResume instead.
                BGWalletRechargeInfoActivity.startForResult(BGWalletActivity.this, "充值", 2);
            }
        });
    }

    private void bindTitleListener() {
        titleBar.setOnTitleItemActionListener(this);
    }

    private void requestWalletInfo() {
        WalletRequest request = new WalletRequest(0);
        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int code, String message) {
                // A pull refresh ends its animation and any other load hides the progress dialog,
                // so whichever indicator was started is the one stopped.
                if (refreshing) {
                    listView.onRefreshComplete();
                    refreshing = false;
                } else {
                    hideLoading();
                }
                ToastUtils.show(message);
            }

            @Override
            public void onBeanResult(BGBaseBean bean) {
                // update view
                updatePrepaidButton((BGWalletInfoBean) bean);
                // add wallet info entry
                adapter.clear();
                // The same cast bean has just styled the button. Clearing first leaves exactly one
                // row in the list.
                adapter.getDataList().add((BGWalletInfoBean) bean);
                adapter.notifyDataSetChanged();
                if (refreshing) {
                    listView.onRefreshComplete();
                    refreshing = false;
                } else {
                    hideLoading();
                }
            }
        });
        // Showing the dialog only outside a pull avoids two loading indicators at once. The
        // matching hide happens in whichever callback runs.
        if(!refreshing) {
            showProgress(this, "正在加载");
        }
        ApiRequest.execute(request, String.valueOf(hashCode()));
    }

    @Override
    public void onTitleItemAction(View view, String title, String id, String extra) {
        // Only the back button is handled. Any other id falls through the switch with no effect.
        switch (id) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
        }
    }

    /**
     * update prepaid button
     *
     * @param bean
     */
    public void updatePrepaidButton(BGWalletInfoBean bean) {
        // Only a bonusAvailable value of exactly 1 selects the yellow cash-back style. Any other
        // value, including 0, gets the plain recharge style and text.
        if (bean.getBonusAvailable() == 1) {
            prepaidButton.setBackgroundResource(R.drawable.user_wallet_common_btn_yellow);
            prepaidButton.setText("充值返现");
        } else {
            prepaidButton.setBackgroundResource(R.drawable.user_wallet_common_btn);
            prepaidButton.setText("余额充值");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        initViews();
        bindTitleListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first start and on every later return. Each call shows the progress dialog
        // unless a pull is in progress.
        requestWalletInfo();
    }
}
