/*
 * Shows the user's credit records in a list. onCreate sets up the title bar and a list that can be
 * pulled at both ends, fetches the first page of 20 behind a progress dialog, then attaches the
 * listeners. Pulling down reloads from an empty cursor and replaces the rows. Pulling up asks for
 * the next 20 after lastId and appends them. Each successful load writes the server's lastId into
 * the shared field, so pages chain in request order.
 */
package com.jallelor.bluegogo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.account.request.CreditListRequest;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.adapter.CreditAdapter;
import com.jallelor.bluegogo.bean.BGCreditBean;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshBase;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @description : 用户信用积分页面
 */

public class BGUserCreditDetailActivity extends LoadingActivity implements BGTitleBar.OnTitleItemActionListener {

    private BGTitleBar titleBar = null;

    private PullToRefreshListView listView;
    /**
     * Paging cursor. An empty string requests the first page. It stays null until a load succeeds,
     * and it is overwritten from the response meta after each successful load.
     */
    private String lastId;
    private CreditAdapter adapter;

    private void initViews(){
        titleBar = (BGTitleBar)findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "信用", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);
        titleBar.setItem("ID_RIGHT_BTN_1", View.VISIBLE, null, R.mipmap.common_info);
        listView = (PullToRefreshListView)findViewById(R.id.lv_credit);
        // BOTH enables pull-down (full reload) and pull-up (next page); setListeners handles both
        // directions.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, BGUserCreditDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * Creates a fresh adapter, then requests the first 20 records. On success the callback clears
     * the adapter, puts one empty bean first, appends the fetched records and passes the meta
     * total to setHeaderText. The loading indicator is hidden on both success and error.
     */
    private void loadCredits(){
        adapter = new CreditAdapter(this);
        listView.setAdapter(adapter);
        CreditListRequest request = new CreditListRequest("",20);
        request.setCallback(new ApiCallback() {
            @Override
            public void onMapResultWithMeta(Map<String, ?> result, Map<String, ?> meta) {
                List<BGCreditBean> creditList = (List<BGCreditBean>)result.get("creditList");
                adapter.clear();
                List<BGCreditBean> list = new ArrayList<>();
                // The blank bean takes the first position, so the adapter holds one extra leading
                // row before the real records; pull-down rebuilds it the same way.
                list.add(new BGCreditBean());
                adapter.addItems(list);
                adapter.addItems(creditList);
                String total = String.valueOf(meta.get("total"));
                adapter.setHeaderText(total);

                lastId = (String)meta.get("lastId");

                hideLoading();

            }

            @Override
            public void onError(int code, String message) {
                hideLoading();
            }
        });
        // The progress dialog is shown before execute, so it is already open when either callback
        // calls hideLoading.
        showProgress(this,"正在加载");
        ApiRequest.execute(request, String.valueOf(hashCode()));
    }

    private void setListeners(){
        titleBar.setOnTitleItemActionListener(this);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Same first-page request as loadCredits, but it only ends the pull indicator
                // instead of hiding a progress dialog.
                CreditListRequest request = new CreditListRequest("",20);
                request.setCallback(new ApiCallback() {
                    @Override
                    public void onMapResultWithMeta(Map<String, ?> result, Map<String, ?> meta) {
                        List<BGCreditBean> creditList = (List<BGCreditBean>)result.get("creditList");
                        adapter.clear();
                        List<BGCreditBean> list = new ArrayList<>();
                        list.add(new BGCreditBean());
                        adapter.addItems(list);
                        adapter.addItems(creditList);
                        String total = String.valueOf(meta.get("total"));
                        adapter.setHeaderText(total);

                        lastId = (String)meta.get("lastId");
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onError(int code, String message) {
                        listView.onRefreshComplete();
                    }
                });
                ApiRequest.execute(request, String.valueOf(hashCode()));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Continues from the stored cursor. If no load has succeeded yet, lastId is still
                // null here.
                CreditListRequest request = new CreditListRequest(lastId,20);
                request.setCallback(new ApiCallback() {
                    @Override
                    public void onMapResultWithMeta(Map<String, ?> result, Map<String, ?> meta) {
                        List<BGCreditBean> creditList = (List<BGCreditBean>)result.get("creditList");
                        // An empty page leaves lastId unchanged and shows a "no more" toast, so
                        // the next pull-up asks for the same page again.
                        if (creditList.size() != 0) {
                            adapter.addItems(creditList);
                            lastId = String.valueOf(meta.get("lastId"));
                        }else{
                            ToastUtils.show("没有更多了");
                        }

                        // Ends the pull indicator after either branch; error paths do the same, so
                        // the list never stays in its refreshing state.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_credit_detail);
        // The order matters: initViews must run first, because loadCredits sets the adapter on
        // listView and setListeners attaches to both titleBar and listView.
        initViews();
        loadCredits();
        setListeners();
    }

    @Override
    public void onTitleItemAction(View view, String sender, String itemId, String content) {
        // Item ids match the ones registered in initViews; the left button closes the screen and
        // the right one opens the rules page.
        switch (itemId) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
            case "ID_RIGHT_BTN_1":
                 // Opens the credit rules page, built from NetConfig.clientSecret plus a fixed
                 // path, with the title 信用规则.
                 BGWebPageActivity.start(BGUserCreditDetailActivity.this,NetConfig.clientSecret + "/static/html/bikerule/credit.html","信用规则",true);
                break;
            default:
                break;
        }
    }
}
