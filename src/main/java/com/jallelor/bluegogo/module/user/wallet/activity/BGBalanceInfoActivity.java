/*
 * Shows the balance detail as a single row in a pull-to-refresh list and reloads it from the
 * server. onCreate builds the views with an empty placeholder bean, so the list has one row before
 * any data arrives. It then binds the listeners and starts the first request. The refreshing flag
 * is shared by the pull listener and both request callbacks. It decides whether a response ends
 * the pull animation or hides the progress dialog, so one request method serves both the first
 * load and a pull refresh. The title's right text opens the transaction list, and some activity
 * results trigger a reload.
 */
package com.jallelor.bluegogo.module.user.wallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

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
import com.jallelor.bluegogo.module.user.wallet.adapter.BalanceDetailAdapter;
import com.jallelor.bluegogo.module.user.wallet.bean.BGBalanceDetailBean;
import com.jallelor.bluegogo.module.user.wallet.request.BalanceDetailRequest;

/**
 * 余额
 */
public class BGBalanceInfoActivity extends LoadingActivity implements BGTitleBar.OnTitleItemActionListener {

    private BGTitleBar titleBar;
    private PullToRefreshListView listView;
    private BalanceDetailAdapter adapter;
    /**
     * True only while a pull refresh is running. The pull listener sets it and either callback
     * clears it, so a later load that is not a pull shows the progress dialog again.
     */
    private boolean refreshing;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BGBalanceInfoActivity.class));
    }

    /**
     * Each call builds a new request. A successful result replaces the adapter's data with exactly
     * one bean, so the list keeps a single row.
     */
    private void requestBalanceDetail() {
        BalanceDetailRequest request = new BalanceDetailRequest();
        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int code, String message) {
                // The error path mirrors the success path: a pull ends the refresh animation, and
                // any other load hides the progress dialog shown before execute.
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
                super.onBeanResult(bean);
                // Clearing first keeps exactly one row. Without it, each reload would add another
                // row below the placeholder.
                adapter.clear();
                adapter.getDataList().add((BGBalanceDetailBean) bean);
                adapter.notifyDataSetChanged();
                if (refreshing) {
                    listView.onRefreshComplete();
                    refreshing = false;
                } else {
                    hideLoading();
                }
            }
        });
        // The blocking dialog is skipped during a pull, because the pull view shows its own
        // indicator and the callbacks end that instead.
        if(!refreshing) {
            showProgress(this, "正在加载");
        }
        ApiRequest.execute(request, String.valueOf(hashCode()));
    }

    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "总余额", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);
        titleBar.setItem("ID_RIGHT_TEXT", View.VISIBLE, "明细", -1);
        titleBar.setDividerVisible(true);
        listView = (PullToRefreshListView) findViewById(R.id.lv_balance);
        adapter = new BalanceDetailAdapter(this);
        listView.setAdapter(adapter);
        // The empty placeholder bean gives the adapter one row to draw until the first response
        // replaces it.
        adapter.getDataList().add(new BGBalanceDetailBean());
    }

    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshing = true;
                requestBalanceDetail();
            }
        });
    }

    @Override
    public void onTitleItemAction(View view, String title, String id, String extra) {
        switch (id) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
            case "ID_RIGHT_TEXT":
                EventTracker.trackEvent("余额详情页", "明细");
                BGWalletTransactionListActivity.start(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // && binds tighter than ||, so the reload happens only for request code 3 with RESULT_OK
        // or for request code 10133 with RESULT_OK.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK
                || requestCode == 10133 && resultCode == Activity.RESULT_OK) {
            requestBalanceDetail();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_info);
        initViews();
        bindListeners();
        // The first load starts after initViews, because the callbacks use adapter and listView,
        // which must already exist.
        requestBalanceDetail();
    }
}
