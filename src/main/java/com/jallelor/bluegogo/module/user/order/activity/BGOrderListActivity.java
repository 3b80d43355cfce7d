/*
 * Lists the user's trips in pages of 20 and opens the matching screen for a tapped trip.
 * loadOrders fetches the first page behind a progress dialog and switches between the list, empty
 * and error layouts. Pulling down reloads the first page, and pulling up appends the next page
 * starting from lastBeginTime, which every non-empty page response updates. Tapping a row fetches
 * the full order and routes it by status to the detail, canceled or unpaid screen. needsLoad makes
 * onResume load on the first show and again after an unpaid order has been opened.
 */
package com.jallelor.bluegogo.module.user.order.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshBase;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshListView;
import com.jallelor.bluegogo.adapter.OrderAdapter;
import com.jallelor.bluegogo.account.request.OrderDetailRequest;
import com.jallelor.bluegogo.account.request.OrderListRequest;
import com.jallelor.bluegogo.libcommon.bean.BGOrderBean;

import java.util.List;
import java.util.Map;

public class BGOrderListActivity extends LoadingActivity implements BGTitleBar.OnTitleItemActionListener {

    private BGTitleBar titleBar = null;
    private PullToRefreshListView listView;
    private OrderAdapter adapter = null;
    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private LinearLayout errorLayout;
    private TextView retryText;

    /**
     * Paging cursor taken from the meta params of the last non-empty page. Pulling up sends it to
     * fetch the following page.
     */
    private double lastBeginTime;
    /**
     * When true, the next onResume calls loadOrders and clears the flag. It starts true so the
     * first show loads.
     */
    private boolean needsLoad = true;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, BGOrderListActivity.class));
    }

    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "行程记录", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);

        adapter = new OrderAdapter(this);
        listView = (PullToRefreshListView) findViewById(R.id.lv_order);
        listView.setAdapter(adapter);
        // BOTH turns on pull-down refresh as well as pull-up loading of more items.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        emptyImage = (ImageView) findViewById(R.id.iv_common_empty_image);
        emptyImage.setImageResource(R.drawable.common_empty_order);
        emptyText = (TextView) findViewById(R.id.tv_common_empty_text);
        emptyText.setText("暂无行程记录");
        errorLayout = (LinearLayout) findViewById(R.id.ll_error);
        retryText = (TextView) findViewById(R.id.tv_common_error_retry);
    }

    private void setListeners() {
        titleBar.setOnTitleItemActionListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh header takes the first list position
                OrderDetailRequest request = new OrderDetailRequest(((BGOrderBean) adapter.getItems().get(position - 1)).getOrderId(), 0);
                request.setCallback(new ApiCallback() {
                    @Override
                    public void onBeanResult(BGBaseBean data) {
                        hideLoading();
                        // Status 0 opens the detail screen, 4 the canceled screen and 1 the unpaid
                        // screen. Any other status only hides the progress. Opening an unpaid
                        // order sets needsLoad, so the list is fetched again when this screen
                        // resumes.
                        if (((BGOrderBean) data).getStatus() == 0) {
                            BGOrderDetailActivity.launch(BGOrderListActivity.this, (BGOrderBean) data);
                        } else if (((BGOrderBean) data).getStatus() == 4) {
                            BGOrderCanceledActivity.launch(BGOrderListActivity.this, (BGOrderBean) data);
                        } else if (((BGOrderBean) data).getStatus() == 1) {
                            needsLoad = true;
                            BGOrderUnpayActivity.start(BGOrderListActivity.this, (BGOrderBean) data);
                        }
                    }

                    @Override
                    public void onError(int reason, String message) {
                        hideLoading();
                    }
                });
                // Both callbacks above hide this progress dialog.
                showProgress(BGOrderListActivity.this, "正在加载");
                ApiRequest.execute(request, String.valueOf(hashCode()));
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Fetches from the start (0), like loadOrders, but without the progress dialog.
                // Errors here leave the error layout untouched.
                OrderListRequest request = new OrderListRequest(0, 20);
                request.setCallback(new ApiCallback() {
                    @Override
                    public void onMapResultWithMeta(Map<String, ?> mapData, Map<String, ?> params) {
                        listView.onRefreshComplete();

                        List<BGOrderBean> list = (List<BGOrderBean>) mapData.get("orderList");
                        // An empty first page shows the empty layout but does not clear the
                        // adapter's old items.
                        if (list.size() == 0) {
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            adapter.clear();
                            adapter.addItems(list);
                            // Resets the cursor to the end of the freshly loaded first page, so
                            // the next pull up continues from there.
                            lastBeginTime = (double) params.get("lastBeginTime");
                        }
                    }

                    @Override
                    public void onError(int reason, final String message) {
                        // Closes the refresh spinner and shows the message after a one-second
                        // delay, not at once.
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.onRefreshComplete();
                                ToastUtils.show(message);
                            }
                        }, 1000);
                    }
                });
                ApiRequest.execute(request, String.valueOf(hashCode()));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Continues from the cursor of the last loaded page.
                OrderListRequest request = new OrderListRequest(lastBeginTime, 20);
                request.setCallback(new ApiCallback() {
                    @Override
                    public void onMapResultWithMeta(Map<String, ?> mapData, Map<String, ?> params) {
                        listView.onRefreshComplete();

                        List<BGOrderBean> list = (List<BGOrderBean>) mapData.get("orderList");
                        if (list.size() == 0) {
                            // An empty page keeps both the cursor and the current items, so a
                            // later pull up asks for the same page again.
                            ToastUtils.show("没有更多了");
                        } else {
                            adapter.addItems(list);
                            lastBeginTime = (double) params.get("lastBeginTime");
                        }
                    }

                    @Override
                    public void onError(int reason, final String message) {
                        // Errors on pull up are handled the same as on pull down: a delayed
                        // spinner close and a toast.
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.onRefreshComplete();
                                ToastUtils.show(message);
                            }
                        }, 1000);
                    }
                });
                ApiRequest.execute(request, String.valueOf(hashCode()));
            }
        });
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry runs the same full reload as the first show, including the progress
                // dialog.
                loadOrders();
            }
        });
    }

    /**
     * Full reload used on resume and by retry. On success it hides the error layout and shows
     * either the list or the empty layout. On failure it shows only the error layout. Both paths
     * hide the progress dialog shown below.
     */
    private void loadOrders() {
        OrderListRequest request = new OrderListRequest(0, 20);
        request.setCallback(new ApiCallback() {
            @Override
            public void onMapResultWithMeta(Map<String, ?> mapData, Map<String, ?> params) {
                List<BGOrderBean> list = (List<BGOrderBean>) mapData.get("orderList");
                if (list.size() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    adapter.clear();
                    adapter.addItems(list);
                    lastBeginTime = (double) params.get("lastBeginTime");
                }
                errorLayout.setVisibility(View.GONE);
                hideLoading();
            }

            @Override
            public void onError(int reason, String message) {
                errorLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                hideLoading();
            }
        });
        showProgress(this, "正在加载");
        ApiRequest.execute(request, String.valueOf(hashCode()));
    }

    @Override
    public void onTitleItemAction(View view, String tag, String itemId, String parameter) {
        switch (itemId) {
            // The back item is the only title item handled. Other ids are ignored.
            case "ID_LEFT_BTN_1":
                finish();
                break;
            default:
                break;
        }
    }


    // LIFECYCLE


    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_user_order);
        initViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loads only when flagged, so returning from the detail or canceled screens keeps the
        // current list and scroll position.
        if (needsLoad) {
            loadOrders();
            needsLoad = false;
        }
    }
}
