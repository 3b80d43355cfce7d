/*
 * Shows a paged list of card detail records fetched with CardRecordRequest, 20 per page. onCreate
 * inflates the layout, finds the views in initViews, runs the first load in loadData and only then
 * wires the title bar, pull-to-refresh and retry handlers. All three request paths share
 * lastBeginTime as the paging cursor: it starts at 0, each non-empty reply replaces it with the
 * "lastBeginTime" meta value, a pull-down resets it to 0 and a pull-up sends the current value to
 * fetch the next page. After a first load finishes, exactly one of the list, the empty layout and
 * the error layout is visible.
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
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshListView;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshBase;
import com.jallelor.bluegogo.module.user.wallet.adapter.WalletCardRecordAdapter;
import com.jallelor.bluegogo.module.user.wallet.request.CardRecordRequest;

import java.util.List;
import java.util.Map;

/**
 * 卡片明细记录列表
 */
public class BGWalletCardDetailListActivity extends LoadingActivity implements BGTitleBar.OnTitleItemActionListener {

    /**
     * {@link #titleBar} 标题栏
     */
    private BGTitleBar titleBar = null;

    /**
     * 明细记录列表
     */
    private PullToRefreshListView listView;

    /**
     * 明细记录适配器
     */
    private WalletCardRecordAdapter adapter;

    /**
     * 缓存的最后一次分页数据时返回的开始时间，默认为第一页，数值设为0
     */
    private long lastBeginTime;

    /**
     * empty layout
     */
    private LinearLayout emptyLayout;
    /**
     * Empty-state image and text are set once in initViews; the layout holding them is shown
     * whenever a first load or a pull-down returns an empty list.
     */
    private ImageView emptyImage;
    private TextView emptyText;

    /**
     * error layout
     */
    private LinearLayout errorLayout;
    /**
     * Clicking this reruns loadData, which builds a fresh adapter and requests with whatever
     * lastBeginTime currently holds.
     */
    private TextView retryText;

    /**
     * Launches the screen with no extras; nothing in this class reads intent data.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, BGWalletCardDetailListActivity.class));
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        // Items are addressed by string ids; onTitleItemAction matches "ID_LEFT_BTN_1" to finish
        // the screen.
        titleBar.setItem("ID_TITLE", View.VISIBLE, getString(R.string.title_card_list), -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);

        listView = (PullToRefreshListView) findViewById(R.id.lv_card_record);
        // BOTH enables pull-down (reload from the first page) and pull-up (load the next page),
        // handled by the OnRefreshListener2 set in bindListeners.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        emptyImage = (ImageView) findViewById(R.id.iv_common_empty_image);
        emptyImage.setImageResource(R.drawable.common_empty_detail);
        emptyText = (TextView) findViewById(R.id.tv_common_empty_text);
        emptyText.setText("暂无明细记录");

        errorLayout = (LinearLayout) findViewById(R.id.ll_error);
        retryText = (TextView) findViewById(R.id.tv_common_error_retry);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // A new adapter is attached on every call, so a retry shows an empty list until the reply
        // arrives.
        adapter = new WalletCardRecordAdapter(this);
        listView.setAdapter(adapter);

        // On the first call lastBeginTime is 0 because the field keeps its default until a
        // non-empty reply sets it.
        CardRecordRequest request = new CardRecordRequest(lastBeginTime, 20);
        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int errorCode, String message) {
                // A failed first load hides both the list and the empty view so only the error
                // layout with its retry text remains.
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                BGWalletCardDetailListActivity.this.hideLoading();
            }

            @Override
            public void onMapResultWithMeta(Map<String, ?> data, Map<String, ?> extra) {
                List cardRecordList = (List) data.get("list");

                errorLayout.setVisibility(View.GONE);
                // An empty page shows the empty layout and leaves lastBeginTime unchanged; a
                // non-empty page replaces the adapter contents and advances the cursor.
                if (cardRecordList.size() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    adapter.clear();
                    adapter.addItems(cardRecordList);
                    lastBeginTime = (Long) extra.get("lastBeginTime");
                }
                BGWalletCardDetailListActivity.this.hideLoading();
            }
        });
        // The progress dialog opened here is dismissed by hideLoading in both callbacks.
        showProgress(this, "正在加载");
        // Tagged with this activity's hash code as a string, the same tag used by both
        // pull-to-refresh requests.
        ApiRequest.execute(request, String.valueOf(hashCode()));

    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 重置分页
                final long previousBeginTime = lastBeginTime;
                // The old cursor is kept so a failed refresh can put it back and a later pull-up
                // continues where the list already was. Example: cursor 1500, refresh fails,
                // cursor returns to 1500.
                lastBeginTime = 0;
                CardRecordRequest request = new CardRecordRequest(lastBeginTime, 20);

                // 请求结果
                request.setCallback(new ApiCallback() {
                    @Override
                    public void onError(int errorCode, String message) {
                        lastBeginTime = previousBeginTime;
                        // Completion and the toast are deferred by 1000 ms on the list's handler,
                        // so the refresh indicator stays up for a second before the error message
                        // appears.
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.onRefreshComplete();
                                ToastUtils.show(message);
                            }
                        }, 1000);
                    }

                    @Override
                    public void onMapResultWithMeta(Map<String, ?> data, Map<String, ?> extra) {
                        List cardRecordList = (List) data.get("list");
                        if (cardRecordList.size() == 0) {
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            // A successful refresh replaces all rows, dropping any pages appended
                            // earlier by pull-up.
                            adapter.clear();
                            adapter.addItems(cardRecordList);
                            lastBeginTime = (Long) extra.get("lastBeginTime");
                        }
                        listView.onRefreshComplete();
                    }
                });
                ApiRequest.execute(request, String.valueOf(BGWalletCardDetailListActivity.this.hashCode()));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Sends the cursor from the last non-empty reply; a failure here needs no restore
                // because lastBeginTime was not changed.
                CardRecordRequest request = new CardRecordRequest(lastBeginTime, 20);
                request.setCallback(new ApiCallback() {
                    @Override
                    public void onError(int errorCode, String message) {
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.onRefreshComplete();
                                ToastUtils.show(message);
                            }
                        }, 1000);
                    }

                    @Override
                    public void onMapResultWithMeta(Map<String, ?> data, Map<String, ?> extra) {
                        List cardRecordList = (List) data.get("list");
                        // An empty page means no more records: a toast is shown and the cursor
                        // stays, so another pull-up repeats the same request.
                        if (cardRecordList.size() == 0) {
                            ToastUtils.show("没有更多了");
                        } else {
                            // Rows are appended rather than replaced, so the list grows page by
                            // page.
                            adapter.addItems(cardRecordList);
                            lastBeginTime = (Long) extra.get("lastBeginTime");
                        }
                        listView.onRefreshComplete();
                    }
                });
                ApiRequest.execute(request, String.valueOf(BGWalletCardDetailListActivity.this.hashCode()));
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
    public void onTitleItemAction(View view, String leftOrRight, String itemId, String itemText) {
        switch (itemId) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_card_record_list);
        // initViews must run first because loadData and bindListeners dereference the views it
        // finds; loadData attaches the adapter before bindListeners adds the handlers.
        initViews();
        loadData();
        bindListeners();
    }
}
