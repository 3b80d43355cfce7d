/*
 * Shows the user's deposit records in a pull-to-refresh list, 20 rows per request. onCreate must
 * run initViews, loadDeposits and bindListeners in that order: loadDeposits needs the list view
 * that initViews finds, and it creates the adapter that the refresh callbacks later reuse. All
 * three request paths share the lastCreateTime cursor. A successful page stores the server's meta
 * "lastCreateTime" in it. Pulling down resets it to 0 and replaces the list, and pulling up
 * continues from it and appends.
 */
package com.jallelor.bluegogo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.adapter.DepositAdapter;
import com.jallelor.bluegogo.account.request.DepositListRequest;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshBase;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshListView;

import java.util.List;
import java.util.Map;

public class BGUserWalletDepositListActivity extends LoadingActivity
        implements BGTitleBar.OnTitleItemActionListener{

    private BGTitleBar titleBar = null;
    private DepositAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * Paging cursor sent with each request. As a Java long field it starts at 0, so the first load
     * asks for the first page.
     */
    private long lastCreateTime;

    //初始化comtrols
    private void initViews(){
        titleBar = (BGTitleBar)findViewById(R.id.title_bar);

        titleBar.setItem("ID_TITLE", View.VISIBLE, getString(R.string.title_deposit_list),-1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);

        listView = (PullToRefreshListView) findViewById(R.id.lv_deposit);
        // BOTH turns on both gestures: pull-down (reload from the start) and pull-up (load more),
        // handled in bindListeners.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }
    //页面显示入口
    public static void start(Context context) {
        Intent it = new Intent(context, BGUserWalletDepositListActivity.class);
        context.startActivity(it);
    }

    //加载充值记录
    private void loadDeposits(){
        // A new adapter is installed on every call. The refresh callbacks use this field, so it
        // must exist before any pull gesture completes.
        adapter = new DepositAdapter(this);
        listView.setAdapter(adapter);
        DepositListRequest depositRequest = new DepositListRequest(this.lastCreateTime, 20);
        depositRequest.setCallback(new ApiCallback() {
            @Override
            public void onMapResultWithMeta(Map<String, ?> ret, Map<String, ?> meta) {
                List deposits = (List) ret.get("depositList");
                // Clearing before adding makes the list show exactly the returned page.
                adapter.clear();
                adapter.addItems(deposits);
                // Keeps the server's cursor so a later pull-up continues after the last row
                // returned here.
                lastCreateTime = (Long)meta.get("lastCreateTime");
                // hideLoading runs on both success and error, so the progress shown below is
                // always dismissed.
                hideLoading();
            }

            @Override
            public void onError(int returnCode, String errMsg) {
                hideLoading();
            }
        });
        //显示加载效果，在请求中让转圈效果展示出来
        showProgress(this,"\u6b63\u5728\u52a0\u8f7d");
        ApiRequest.execute(depositRequest, String.valueOf(this.hashCode()));
    }

    //绑定listener
    private void bindListeners(){
        titleBar.setOnTitleItemActionListener(this);
        listView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        //加载最新数据
                        lastCreateTime = 0;
                        // Resetting the cursor to 0 makes the request fetch the first page again.
                        // For example, after two pull-ups the cursor points past row 40, and this
                        // brings it back to the start.
                        DepositListRequest depositRequest = new DepositListRequest(lastCreateTime, 20);
                        depositRequest.setCallback(new ApiCallback() {
                            @Override
                            public void onMapResultWithMeta(Map<String, ?> ret, Map<String, ?> meta) {
                                List newDeposits = (List) ret.get("depositList");
                                adapter.clear();
                                adapter.addItems(newDeposits);
                                lastCreateTime = (Long) meta.get("lastCreateTime");
                                // onRefreshComplete ends the pull indicator, and both callbacks
                                // call it so the indicator stops on success and on failure.
                                listView.onRefreshComplete();
                            }

                            @Override
                            public void onError(int errCode, String errMsg) {
                                listView.onRefreshComplete();
                            }
                        });
                        ApiRequest.execute(depositRequest, String.valueOf(hashCode()));

                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        //加载更多
                        DepositListRequest depositRequest = new DepositListRequest(lastCreateTime, 20);
                        // Uses the current cursor, so the next 20 rows after the last loaded page
                        // are requested.
                        depositRequest.setCallback(new ApiCallback() {
                            @Override
                            public void onMapResultWithMeta(Map<String, ?> ret, Map<String, ?> meta) {
                                List newDeposits = (List) ret.get("depositList");
                                // On an empty page the cursor stays unchanged and a toast is
                                // shown, so a later pull-up sends the same request again.
                                if (newDeposits.size() != 0) {
                                    adapter.addItems(newDeposits);
                                    //记录最后一条记录的时间
                                    lastCreateTime = (Long) meta.get("lastCreateTime");
                                } else {
                                    ToastUtils.show("\u6ca1\u6709\u66f4\u591a\u4e86");
                                }
                                listView.onRefreshComplete();
                            }

                            @Override
                            public void onError(int errCode, String errMsg){
                                listView.onRefreshComplete();
                            }
                        });
                        ApiRequest.execute(depositRequest, String.valueOf(hashCode()));
                    }
                }
        );
    }


    //title按钮的处理
    @Override
    public void onTitleItemAction(View v, String titleID, String itemID, String tag){
        // Only the back button is handled. It closes this screen.
        switch(itemID){
            case "ID_LEFT_BTN_1":
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById looks inside it.
        setContentView(R.layout.activity_user_wallet_deposit_detail);

        initViews();
        loadDeposits();
        bindListeners();
    }

}
