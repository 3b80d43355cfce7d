/*
 * Shows the wallet's transaction history as a pull-to-refresh list that is paged by a time cursor.
 * onCreate builds the views, runs a first load behind a progress dialog, then wires the listeners.
 * Pull-down reloads the first page and pull-up appends the next one. All three request paths share
 * lastBeginTime and the adapter: each asks for 20 records starting at lastBeginTime, and each
 * non-empty reply moves lastBeginTime to the value the server returns in its meta map. A failed
 * first load swaps the list for an error panel whose retry text repeats that load.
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
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshBase;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshListView;
import com.jallelor.bluegogo.module.user.wallet.adapter.TransactionListAdapter;
import com.jallelor.bluegogo.module.user.wallet.request.TransactionListRequest;

import java.util.List;
import java.util.Map;

public class BGWalletTransactionListActivity extends LoadingActivity implements BGTitleBar.OnTitleItemActionListener {
    private BGTitleBar titleBar = null;
    private PullToRefreshListView listView;
    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private LinearLayout errorLayout;
    private TextView retryText;

    private TransactionListAdapter adapter;
    /**
     * Paging cursor sent with every request. It starts at 0 because it is an unset long field, and
     * it changes only when a reply carries at least one record or a pull-down resets it.
     */
    private long lastBeginTime;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BGWalletTransactionListActivity.class));
    }

    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "明细", -1);
        titleBar.setDividerVisible(true);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);

        listView = (PullToRefreshListView) findViewById(R.id.lv_fund);
        // BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh in setListeners.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        emptyImage = (ImageView) findViewById(R.id.iv_common_empty_image);
        emptyImage.setImageResource(R.drawable.common_empty_detail);
        emptyText = (TextView) findViewById(R.id.tv_common_empty_text);
        emptyText.setText("暂无明细记录");

        errorLayout = (LinearLayout) findViewById(R.id.ll_error);
        retryText = (TextView) findViewById(R.id.tv_common_error_retry);
    }

    private void loadData() {
        // Every call makes a new adapter, so a retry from the error panel starts from an empty
        // list instead of appending to stale rows.
        adapter = new TransactionListAdapter(this);
        listView.setAdapter(adapter);

        // Sends the current cursor rather than a literal 0. It is 0 on launch, and because the
        // cursor only advances on success, a retry after a failed first load also sends 0.
        TransactionListRequest request = new TransactionListRequest(lastBeginTime, 20);
        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                // On failure the error panel replaces both the list and the empty view. The
                // progress dialog opened before execute is closed on this path as well as on
                // success.
                emptyLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);

                hideLoading();
            }

            @Override
            public void onMapResultWithMeta(Map<String, ?> params, Map<String, ?> lastData) {
                // The reply's "list" entry holds the records. An empty page shows the empty view
                // and leaves both the cursor and the adapter untouched.
                List beans = (List) params.get("list");
                errorLayout.setVisibility(View.GONE);
                if (beans.size() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }else {
                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    adapter.clear();
                    adapter.addItems(beans);
                    // The meta map's lastBeginTime becomes the cursor for the next pull-up. For
                    // example, a first page of 20 rows whose meta value is T makes the next
                    // pull-up request 20 rows from T.
                    lastBeginTime = (Long) lastData.get("lastBeginTime");
                }
                hideLoading();
            }
        });
        showProgress(this, "正在加载");
        // The request is tagged with the activity's hash code.
        ApiRequest.execute(request, String.valueOf(hashCode()));
    }

    private void setListeners() {
        titleBar.setOnTitleItemActionListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The cursor is reset to 0 to fetch the first page again. The old value is kept so
                // that a failed refresh can put it back, letting later pull-ups continue after the
                // rows still shown.
                final long previousBeginTime = lastBeginTime;
                lastBeginTime = 0;
                TransactionListRequest request = new TransactionListRequest(lastBeginTime, 20);
                request.setCallback(new ApiCallback() {
                    @Override
                    public void onError(int errorCode, final String errorMessage) {
                        lastBeginTime = previousBeginTime;
                        // Completing the refresh and showing the message wait 1000 ms, so the
                        // indicator stays visible for a second after the failure before it closes
                        // and the toast appears.
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.onRefreshComplete();
                                ToastUtils.show(errorMessage);
                            }
                        }, 1000);
                    }

                    @Override
                    public void onMapResultWithMeta(Map<String, ?> params, Map<String, ?> lastData) {
                        List beans = (List) params.get("list");
                        if (beans.size() == 0) {
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }else {
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            // Clearing first makes the refreshed first page replace every row
                            // instead of being appended after them.
                            adapter.clear();
                            adapter.addItems(beans);
                            lastBeginTime = (Long) lastData.get("lastBeginTime");
                        }
                        listView.onRefreshComplete();
                    }
                });
                ApiRequest.execute(request, String.valueOf(BGWalletTransactionListActivity.this.hashCode()));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the 20 records after the current cursor. The cursor is not reset here,
                // so a failed pull-up has nothing to restore.
                TransactionListRequest request = new TransactionListRequest(lastBeginTime, 20);
                request.setCallback(new ApiCallback() {
                    @Override
                    public void onError(int errorCode, final String errorMessage) {
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.onRefreshComplete();
                                ToastUtils.show(errorMessage);
                            }
                        }, 1000);
                    }

                    @Override
                    public void onMapResultWithMeta(Map<String, ?> params, Map<String, ?> lastData) {
                        List beans = (List) params.get("list");
                        // An empty page means no further records: nothing is appended, the cursor
                        // stays put, and each further pull-up repeats the same request.
                        if (beans.size() != 0) {
                            adapter.addItems(beans);
                            lastBeginTime = (Long) lastData.get("lastBeginTime");
                        }else {
                            ToastUtils.show("没有更多了");
                        }
                        listView.onRefreshComplete();
                    }
                });
                ApiRequest.execute(request, String.valueOf(BGWalletTransactionListActivity.this.hashCode()));
            }
        });
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    @Override
    public void onTitleItemAction(View source, String itemType, String itemId, String itemText) {
        // Only the left back button is handled; any other title item falls through and does
        // nothing.
        switch (itemId) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_fund_list);
        // initViews must run first because loadData and setListeners dereference the views it
        // looks up.
        initViews();
        loadData();
        setListeners();
    }
}
