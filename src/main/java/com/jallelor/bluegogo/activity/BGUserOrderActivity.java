/*
 * Lists the user's trips in a pull-to-refresh list that pages by time. Every onResume calls
 * loadOrders, which fetches the first 20 orders behind a progress dialog and shows the list, empty
 * or error layout. Pulling down reloads that first page. Pulling up appends the next 20, starting
 * from lastBeginTime, which every non-empty page updates from its meta map. Tapping a row fetches
 * that order's details and opens one of three detail screens based on its status. Each request is
 * tagged with this activity's hashCode.
 */
package com.jallelor.bluegogo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.account.request.OrderDetailRequest;
import com.jallelor.bluegogo.account.request.OrderListRequest;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.adapter.OrderAdapter;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.bean.BGOrderBean;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshBase;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshListView;

import java.util.List;
import java.util.Map;

/**
 * 用户 -- 我的行程
 */
public class BGUserOrderActivity extends LoadingActivity implements BGTitleBar.OnTitleItemActionListener {
    private BGTitleBar titleBar = null;
    private PullToRefreshListView orderListView = null; // 订单列表
    private TextView emptyGoView = null; // 空列表样式：立即骑行textView
    private LinearLayout emptyLayout = null; // 空列表样式：立即骑行layout
    private LinearLayout errorLayout = null; // 加载失败样式

    private OrderAdapter orderAdapter = null; // 订单列表adapter
    /**
     * Paging cursor, taken from meta "lastBeginTime" of the latest non-empty page and sent as the
     * start of the next pull-up. It starts at 0, so a pull-up before any page has loaded asks for
     * the same range as a first-page request.
     */
    private double lastBeginTime; // 上一个订单开始骑车的时间

    /**
     * init layout views after setContentView invoked
     */
    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);

        orderAdapter = new OrderAdapter(this);
        orderListView = (PullToRefreshListView) findViewById(R.id.lv_order);
        orderListView.setAdapter(orderAdapter);
        // BOTH enables both gestures, so onPullDownToRefresh and onPullUpToRefresh below can each
        // fire.
        orderListView.setMode(PullToRefreshBase.Mode.BOTH);

        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        emptyGoView = (TextView) findViewById(R.id.tv_empty_go);
        errorLayout = (LinearLayout) findViewById(R.id.ll_error);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, BGUserOrderActivity.class);
        context.startActivity(intent);
    }

    /**
     * bind listeners to views
     */
    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);

        // 跳转到订单详情页面
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 请求订单详情数据，判断订单状态：已完成 -> 订单详情，已取消 -> 已取消行程详情，未支付 未支付行程详情
                OrderDetailRequest request = new OrderDetailRequest(((BGOrderBean) orderAdapter.getItems().get(position - 1)).getOrderId(), 0);
                request.setCallback(new ApiCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        hideLoading();
                    }

                    @Override
                    public void onBeanResult(BGBaseBean resultBean) {
                        hideLoading();
                        // Status routing: 0 opens the completed-trip detail, 4 the canceled-trip
                        // screen and 1 the unpaid-trip screen. Any other status only hides the
                        // progress and stays on the list.
                        if (((BGOrderBean) resultBean).getStatus() == 0) {
                            BGUserOrderDetailActivity.start(BGUserOrderActivity.this, (BGOrderBean) resultBean);
                        } else if (((BGOrderBean) resultBean).getStatus() == 4) {
                            BGUserOrderCanceledActivity.start(BGUserOrderActivity.this, (BGOrderBean) resultBean);
                        } else if (((BGOrderBean) resultBean).getStatus() == 1) {
                            BGUserOrderUnpayActivity.start(BGUserOrderActivity.this, (BGOrderBean) resultBean);
                        }
                    }
                });
                // Progress is shown before execute, and both callbacks call hideLoading, so the
                // dialog closes on success and on error.
                showProgress(BGUserOrderActivity.this, "");
                ApiRequest.execute(request, String.valueOf(hashCode()));
            }
        });

        orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉
                OrderListRequest orderListRequest = new OrderListRequest(0, 20);
                // Pull-down asks for the first page (start 0, 20 items), like loadOrders, but
                // without a progress dialog. It never shows the error layout. Both callbacks end
                // the refresh indicator so the header does not stay spinning.
                orderListRequest.setCallback(new ApiCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        orderListView.onRefreshComplete();
                    }

                    @Override
                    public void onMapResultWithMeta(Map<String, ?> result, Map<String, ?> meta) {
                        orderListView.onRefreshComplete();
                        List<BGOrderBean> orderList = (List<BGOrderBean>) result.get("orderList");
                        // An empty first page swaps the list for the empty layout. The adapter and
                        // lastBeginTime are left as they were.
                        if (orderList.size() == 0) {
                            orderListView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            orderListView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            // 刷新列表
                            orderAdapter.clear();
                            orderAdapter.addItems(orderList);
                            // The meta value is cast to double, so it must arrive as a Double. It
                            // becomes the start of the next pull-up.
                            lastBeginTime = (double) meta.get("lastBeginTime");
                        }
                    }
                });
                ApiRequest.execute(orderListRequest, String.valueOf(hashCode()));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉
                OrderListRequest orderListRequest = new OrderListRequest(lastBeginTime, 20);
                // Pull-up continues from lastBeginTime with 20 items, and its results are appended
                // rather than replacing the adapter contents.
                orderListRequest.setCallback(new ApiCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        orderListView.onRefreshComplete();
                    }

                    @Override
                    public void onMapResultWithMeta(Map<String, ?> result, Map<String, ?> meta) {
                        orderListView.onRefreshComplete();
                        List<BGOrderBean> orderList = (List<BGOrderBean>) result.get("orderList");
                        // An empty page means no more orders. It only shows a toast, and both the
                        // list and the cursor stay unchanged.
                        if (orderList.size() == 0) {
                            // 没有更多订单啦
                            ToastUtils.show("");
                        } else {
                            orderAdapter.addItems(orderList);
                            lastBeginTime= (double) meta.get("lastBeginTime");
                        }
                    }
                });
                ApiRequest.execute(orderListRequest, String.valueOf(hashCode()));
            }
        });

        // 空列表样式 跳转到首页
        emptyGoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before starting the main activity, so the main screen can open
                // its drawer on its next resume.
                BGMainActivity.setOpenDrawerOnResume(true);
                BGMainActivity.start(BGUserOrderActivity.this);
            }
        });
    }

    /**
     * 加载订单信息
     */
    private void loadOrders() {
        // 订单信息请求
        OrderListRequest orderListRequest = new OrderListRequest(0, 20);
        // A failure here shows only the error layout, hiding both the list and the empty layout.
        // Pull-to-refresh failures above do not do this.
        orderListRequest.setCallback(new ApiCallback() {
            @Override
            public void onError(int code, String msg) {
                errorLayout.setVisibility(View.VISIBLE);
                orderListView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                hideLoading();
            }

            @Override
            public void onMapResultWithMeta(Map<String, ?> result, Map<String, ?> meta) {
                // A success first hides any error layout left by an earlier failed load, then
                // chooses between the list and the empty layout.
                errorLayout.setVisibility(View.GONE);
                List<BGOrderBean> orderList = (List<BGOrderBean>) result.get("orderList");
                if (orderList.size() == 0) {
                    orderListView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    orderListView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    // 刷新列表
                    orderAdapter.clear();
                    orderAdapter.addItems(orderList);
                    lastBeginTime = (double) meta.get("lastBeginTime");
                }
                hideLoading();
            }
        });
        // As with detail requests, progress is shown before execute and both callbacks hide it.
        showProgress(this, "");
        ApiRequest.execute(orderListRequest, String.valueOf(hashCode()));
    }

    @Override
    public void onTitleItemAction(View view, String action, String itemId, String extra) {
        switch (itemId) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_order);

        // Views must be looked up before listeners are attached to them. Orders load in onResume,
        // not here.
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        // The reload runs on every resume, so returning from a detail or feedback screen clears
        // and refills the list from the first page.
        super.onResume();
        // 加载订单信息
        loadOrders();
    }
}
