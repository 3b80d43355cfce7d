/*
 * Shows a paged list of deposit records in a pull-to-refresh list, with separate empty and error
 * panels. onCreate finds the views, starts the first load, then wires the listeners. Every load
 * sends a DepositListRequest with the lastCreateTime cursor and a page size of 20. Only a
 * non-empty page updates the cursor, which comes from the response headers. The first load and
 * retry use a fresh adapter behind a progress dialog; pull-down resets the cursor and replaces the
 * rows, and pull-up appends the next page.
 */
package com.jallelor.bluegogo.module.user.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshBase;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshListView;
import com.jallelor.bluegogo.activity.BGWebPageActivity;
import com.jallelor.bluegogo.adapter.DepositAdapter;
import com.jallelor.bluegogo.account.request.DepositListRequest;

import java.util.List;
import java.util.Map;

public class BGWalletDepositListActivity extends LoadingActivity implements BGTitleBar.OnTitleItemActionListener {

    /**
     * Launches this screen with an explicit intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BGWalletDepositListActivity.class);
        context.startActivity(intent);
    }

    private BGTitleBar titleBar = null;
    private PullToRefreshListView listView;
    private DepositAdapter depositAdapter;
    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private LinearLayout errorLayout;
    private TextView retryButton;
    // Paging cursor for the next request; 0 loads from the start
    private long lastCreateTime;

    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        // Title bar items are addressed by string ids, and the same ids come back in
        // onTitleItemAction, so a renamed id here must also change in that switch.
        titleBar.setItem("ID_TITLE", View.VISIBLE, getString(R.string.title_deposit_list), -1);
        titleBar.setItem("ID_RIGHT_TEXT", View.VISIBLE, getString(R.string.label_deposit_withdraw_cause), -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);

        listView = (PullToRefreshListView) findViewById(R.id.lv_deposit);
        // BOTH turns on the pull-down callback (reload from cursor 0) and the pull-up callback
        // (next page) set in setListeners.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        emptyImage = (ImageView) findViewById(R.id.iv_common_empty_image);
        emptyImage.setImageResource(R.drawable.common_empty_detail);
        emptyText = (TextView) findViewById(R.id.tv_common_empty_text);
        emptyText.setText("暂无明细记录");

        errorLayout = (LinearLayout) findViewById(R.id.ll_error);
        retryButton = (TextView) findViewById(R.id.tv_common_error_retry);
    }

    /**
     * Puts a fresh empty adapter on the list before requesting, so earlier rows disappear; the
     * request uses the current lastCreateTime, which is 0 on first open.
     */
    private void loadDepositList() {
        depositAdapter = new DepositAdapter(this);
        listView.setAdapter(depositAdapter);

        DepositListRequest request = new DepositListRequest(lastCreateTime, 20);
        request.setCallback(new ApiCallback() {
            @Override
            public void onMapResultWithMeta(Map<String, ?> data, Map<String, ?> headers) {
                // Clears the error panel a previous failed load may have left, since retry comes
                // back through this method.
                errorLayout.setVisibility(View.GONE);
                List depositList = (List) data.get("depositList");
                // An empty page swaps the list for the empty panel and leaves the cursor
                // unchanged.
                if (depositList.size() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);

                    depositAdapter.clear();
                    depositAdapter.addItems(depositList);

                    // The cursor is read from the response headers, not the body; the cast
                    // unboxes, so a missing header would throw here.
                    lastCreateTime = (long) headers.get("lastCreateTime");
                }
                // Both branches end by dismissing the progress dialog shown before the request was
                // sent.
                hideLoading();
            }

            @Override
            public void onError(int ec, String em) {
                // Only the error panel stays visible; its retry button calls loadDepositList
                // again.
                errorLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);

                hideLoading();
            }
        });

        showProgress(this, "正在加载");
        // The activity's hashCode string tags the request; all three request paths use the same
        // tag.
        ApiRequest.execute(request, String.valueOf(hashCode()));
    }

    private void setListeners() {
        titleBar.setOnTitleItemActionListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting the cursor makes the request return the newest page, which then
                // replaces all rows.
                lastCreateTime = 0;

                DepositListRequest request = new DepositListRequest(lastCreateTime, 20);
                request.setCallback(new ApiCallback() {
                    @Override
                    public void onMapResultWithMeta(Map<String, ?> data, Map<String, ?> headers) {
                        // The refresh indicator is stopped first, whatever the page contains.
                        listView.onRefreshComplete();

                        List depositList = (List) data.get("depositList");
                        if (depositList.size() == 0) {
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);

                            depositAdapter.clear();
                            depositAdapter.addItems(depositList);

                            lastCreateTime = (long) headers.get("lastCreateTime");
                        }
                    }

                    @Override
                    public void onError(int ec, final String em) {
                        // On error, stopping the indicator and showing the message both wait 1000
                        // ms; posting through listView runs them on the UI thread.
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.onRefreshComplete();
                                ToastUtils.show(em);
                            }
                        }, 1000);
                    }
                });
                ApiRequest.execute(request, String.valueOf(hashCode()));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Uses the cursor saved by the last non-empty page, so pages follow on, and the
                // existing adapter rows are kept.
                DepositListRequest request = new DepositListRequest(lastCreateTime, 20);
                request.setCallback(new ApiCallback() {
                    @Override
                    public void onMapResultWithMeta(Map<String, ?> data, Map<String, ?> headers) {
                        List depositList = (List) data.get("depositList");
                        // An empty page is treated as the end of the list: a toast is shown and
                        // the cursor stays put, so the next pull-up asks for the same position.
                        if (depositList.size() != 0) {
                            depositAdapter.addItems(depositList);

                            lastCreateTime = (long) headers.get("lastCreateTime");
                        } else {
                            ToastUtils.show("没有更多了");
                        }
                        // The indicator is stopped after the adapter update in both branches.
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onError(int ec, final String em) {
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.onRefreshComplete();
                                ToastUtils.show(em);
                            }
                        }, 1000);
                    }
                });
                ApiRequest.execute(request, String.valueOf(hashCode()));
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reruns the full initial load with the current cursor rather than resetting
                // it to 0.
                loadDepositList();
            }
        });
    }

    @Override
    public void onTitleItemAction(View sender, String itemGroupId, String itemId, String additionalData) {
        // Matches the item ids given to setItem in initViews; any other id does nothing.
        switch (itemId) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
            case "ID_RIGHT_TEXT":
                // The help page address is built by appending a static path to
                // NetConfig.clientSecret.
                BGWebPageActivity.start(this, NetConfig.clientSecret + "/static/html/bikerule/depositManual.html", null, true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_wallet_deposit_detail);

        // Order matters: initViews must find the views before loadDepositList uses listView and
        // before setListeners attaches to titleBar, listView and retryButton.
        initViews();
        loadDepositList();
        setListeners();
    }
}
