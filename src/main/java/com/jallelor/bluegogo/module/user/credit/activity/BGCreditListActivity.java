/*
 * Shows the user's credit records in a pull-to-refresh list that pages with a lastId cursor taken
 * from response metadata. onCreate loads the first page of 20 behind a progress dialog. Pulling
 * down repeats that first-page request, and pulling up requests the next 20 after the stored
 * cursor and appends them. Every first-page load clears the adapter and puts an empty BGCreditBean
 * first as a header row, whose text is the "total" metadata value. The title bar's left button
 * closes the screen, and its right button opens a rules web page.
 */
package com.jallelor.bluegogo.module.user.credit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.account.request.CreditListRequest;
import com.jallelor.bluegogo.activity.BGWebPageActivity;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.adapter.CreditAdapter;
import com.jallelor.bluegogo.bean.BGCreditBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshBase;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 信用列表
 *
 */
public class BGCreditListActivity extends LoadingActivity implements BGTitleBar.OnTitleItemActionListener {
    private BGTitleBar titleBar = null;
    private PullToRefreshListView listView;

    private CreditAdapter adapter;

    /**
     * This is the paging cursor. Each first-page load resets it, and each non-empty next page
     * advances it.
     */
    private String lastId;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BGCreditListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_credit_detail);

        // initTitleBar also looks up the list view, so it must run before loadCredits attaches the
        // adapter. setupRefresh uses both views afterwards.
        initTitleBar();
        loadCredits();
        setupRefresh();
    }

    private void initTitleBar() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "信用", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);
        titleBar.setItem("ID_RIGHT_BTN_1", View.VISIBLE, null, R.drawable.common_info);
        listView = (PullToRefreshListView) findViewById(R.id.lv_credit);
        // BOTH enables pull-down refresh and pull-up loading, which map to the two callbacks in
        // setupRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void loadCredits() {
        // A new adapter is created and attached each time this method runs.
        adapter = new CreditAdapter(this);
        listView.setAdapter(adapter);

        // An empty cursor with a size of 20 asks for the first page.
        CreditListRequest request = new CreditListRequest("", 20);
        request.setCallback(new ApiCallback() {
            @Override
            public void onMapResultWithMeta(Map<String, ?> data, Map<String, ?> headers) {
                List<BGCreditBean> data1 = (List<BGCreditBean>) data.get("creditList");
                adapter.clear();
                // The blank bean in the first position serves as the header row. setHeaderText
                // then fills it with the total; for example, total 35 makes the header show "35",
                // and a missing total shows "null".
                List<BGCreditBean> header = new ArrayList<>();
                header.add(new BGCreditBean());
                adapter.addItems(header);
                adapter.addItems(data1);
                adapter.setHeaderText(String.valueOf(headers.get("total")));
                lastId = (String) headers.get("lastId");
                hideLoading();
            }

            @Override
            public void onError(int code, String message) {
                // An error only closes the progress dialog, so on the first load the list stays
                // empty.
                hideLoading();
            }
        });
        showProgress(this, "正在加载");
        ApiRequest.execute(request, String.valueOf(hashCode()));

    }

    private void setupRefresh() {
        titleBar.setOnTitleItemActionListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新，请求无参数的数据量
                CreditListRequest request = new CreditListRequest("", 20);
                request.setCallback(new ApiCallback() {
                    @Override
                    public void onMapResultWithMeta(Map<String, ?> data, Map<String, ?> headers) {
                        List<BGCreditBean> data1 = (List<BGCreditBean>) data.get("creditList");
                        // This repeats the first-page handling from loadCredits but completes the
                        // pull indicator instead of hiding a dialog.
                        adapter.clear();
                        List<BGCreditBean> header = new ArrayList<>();
                        header.add(new BGCreditBean());
                        adapter.addItems(header);
                        adapter.addItems(data1);
                        adapter.setHeaderText(String.valueOf(headers.get("total")));
                        lastId = (String) headers.get("lastId");
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onError(int code, String message) {
                        // onRefreshComplete is called on both paths so the pull indicator never
                        // stays spinning.
                        listView.onRefreshComplete();
                    }
                });
                ApiRequest.execute(request, String.valueOf(hashCode()));

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载更多
                CreditListRequest request = new CreditListRequest(lastId, 20);
                request.setCallback(new ApiCallback() {
                    @Override
                    public void onMapResultWithMeta(Map<String, ?> data, Map<String, ?> headers) {
                        List<BGCreditBean> data1 = (List<BGCreditBean>) data.get("creditList");
                        // An empty page is treated as the end of the data. The cursor stays
                        // unchanged, so another pull sends the same request again.
                        if (data1.size() != 0) {
                            adapter.addItems(data1);
                            // The cursor advances only when items arrived, and the new items are
                            // appended after the existing rows without touching the header.
                            lastId = String.valueOf(headers.get("lastId"));
                        } else {
                            ToastUtils.show("没有更多了");
                        }
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onError(int code, String message) {
                        listView.onRefreshComplete();
                    }
                });
                ApiRequest.execute(request, String.valueOf(hashCode()));
            }
        });
    }

    @Override
    public void onTitleItemAction(View view, String s, String itemId, String s2) {
        // These item ids match the ones registered in initTitleBar, and any other id is ignored.
        switch (itemId) {
            case "ID_RIGHT_BTN_1":
                // This opens the credit rules page at NetConfig.clientSecret followed by a fixed
                // static path.
                BGWebPageActivity.start(this, NetConfig.clientSecret + "/static/html/bikerule/credit.html", null, true);
                break;
            case "ID_LEFT_BTN_1":
                finish();
                break;
            default:
        }
    }
}
