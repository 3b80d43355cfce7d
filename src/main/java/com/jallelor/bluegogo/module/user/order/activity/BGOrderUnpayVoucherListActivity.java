/*
 * Lists the vouchers that a not-yet-paid order can use and returns the user's pick to the caller.
 * start passes the order ID and the currently chosen voucher ID as extras and opens this screen
 * for a result. Each onResume downloads the list for that order, puts a blank voucher at position
 * 0 to stand for "no voucher", and highlights the entry whose ID matches the passed one. Tapping a
 * row highlights it and sets a result: code 2 for position 0, or code 1 with the chosen voucher
 * under "voucher". Either way the screen then closes.
 */
package com.jallelor.bluegogo.module.user.order.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.adapter.VoucherSelectAdapter;
import com.jallelor.bluegogo.libcommon.bean.BGVoucherBean;
import com.jallelor.bluegogo.account.request.VoucherListRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 未支付订单选择优惠券界面
 */
public class BGOrderUnpayVoucherListActivity extends LoadingActivity implements BGTitleBar.OnTitleItemActionListener {

    private BGTitleBar titleBar = null;

    private ListView listView = null;
    private VoucherSelectAdapter adapter = null;

    /**
     * 显示当前界面
     *
     * @param context           调用的Activity
     * @param orderId           订单ID
     * @param selectedVoucherId 当前选中的优惠券ID
     * @param requestCode       请求码
     */
    public static void start(Activity context, String orderId, String selectedVoucherId, int requestCode) {
        // The extras "orderId" and "voucherId" are read back in onResume, so renaming either key
        // here must be matched there.
        Intent intent = new Intent(context, BGOrderUnpayVoucherListActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("voucherId", selectedVoucherId);
        // The caller gets result code 1 or 2 from a row tap; the title-bar back button finishes
        // without setResult, so the caller then sees the platform's default cancelled code.
        context.startActivityForResult(intent, requestCode);
    }

    /*
     * 初始化控件
     */
    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "选择优惠券", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);

        adapter = new VoucherSelectAdapter(BGOrderUnpayVoucherListActivity.this);
        listView = (ListView) findViewById(R.id.lv_voucher);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedIndex(position);
                // Position 0 is always the blank placeholder added in onResume, so the first real
                // voucher sits at position 1.
                if (position == 0) {
                    // 不使用优惠券
                    BGOrderUnpayVoucherListActivity.this.setResult(2);
                } else {
                    // position indexes the adapter items directly, so the cast relies on every
                    // item being a BGVoucherBean, as onResume adds them.
                    BGVoucherBean selectedVoucher = (BGVoucherBean) adapter.getItems().get(position);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("voucher", selectedVoucher);
                    BGOrderUnpayVoucherListActivity.this.setResult(1, resultIntent);
                }
                BGOrderUnpayVoucherListActivity.this.finish();
            }
        });
    }

    /*
     * 控件绑定监听器
     */
    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);
    }

    ///////////////////////////////// TitleBar接口方法：点击监听器 ///////////////////////////////////////////

    @Override
    public void onTitleItemAction(View view, String viewType, String leftBtnType, String rightBtnType) {
        switch (leftBtnType) {
            case "ID_LEFT_BTN_1": // 返回
                finish();
                break;
        }
    }

    ///////////////////////////////// Activity生命周期 ///////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_order_unpay_voucher);
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 下载优惠券列表
        VoucherListRequest voucherListRequest = new VoucherListRequest(getIntent().getStringExtra("orderId"));
        voucherListRequest.setCallback(new ApiCallback() {
            @Override
            public void onMapResult(Map<String, ?> result) {
                List<BGVoucherBean> voucherList = (List<BGVoucherBean>) result.get("voucherList");
                // Clearing first keeps repeated resumes from stacking a second placeholder and
                // duplicate vouchers.
                adapter.clear();
                List<BGVoucherBean> list = new ArrayList<>();
                BGVoucherBean notSelectedVoucher = new BGVoucherBean();
                list.add(notSelectedVoucher); // 用于表示“不使用优惠券”
                adapter.addItems(list);
                adapter.addItems(voucherList);
                // Every item is checked with no break, so if two items share the passed ID the
                // later one stays selected. Example: with vouchers A and B and the passed ID of B,
                // the items are [blank, A, B] and index 2 is selected.
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    if (((BGVoucherBean) adapter.getItems().get(i)).getVoucherId().equals(getIntent().getStringExtra("voucherId"))) {
                        adapter.setSelectedIndex(i);
                    }
                }
            }
        });
        // The request is tagged with this activity's hash code as a string, which the logout and
        // auto-pay requests in the settings screen also use for their own instance.
        ApiRequest.execute(voucherListRequest, String.valueOf(hashCode()));
    }
}
