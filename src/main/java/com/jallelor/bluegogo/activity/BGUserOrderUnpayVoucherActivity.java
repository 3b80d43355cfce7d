/*
 * Lets the user pick a voucher for an order and returns the choice to the caller through
 * startActivityForResult. On each resume it fetches the order's vouchers, puts an empty
 * BGVoucherBean at position 0 to mean no voucher, and preselects the entry whose id matches the
 * "voucherId" extra. Tapping position 0 returns result code 2; any other position returns result
 * code 1 with the bean under "voucher", and the screen finishes either way.
 */
package com.jallelor.bluegogo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.account.request.VoucherListRequest;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.adapter.VoucherSelectAdapter;
import com.jallelor.bluegogo.libcommon.bean.BGVoucherBean;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BGUserOrderUnpayVoucherActivity extends LoadingActivity implements BGTitleBar.OnTitleItemActionListener {

    private BGTitleBar titleBar = null;
    private ListView voucherListView;
    private VoucherSelectAdapter voucherAdapter = null;

    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);

        voucherAdapter = new VoucherSelectAdapter(this);
        voucherListView = (ListView) findViewById(R.id.lv_voucher);
        voucherListView.setAdapter(voucherAdapter);
        voucherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
                // Position 0 is the no-voucher entry added in onResume, so it maps to result 2
                // with no data; the back button finishes without setting a result.
                voucherAdapter.setSelectedIndex(positon);
                if(0 == positon){
                    setResult(2);
                }else{
                    BGVoucherBean voucher = (BGVoucherBean)voucherAdapter.getItems().get(positon);
                    Intent data = new Intent();
                    data.putExtra("voucher",voucher);
                    setResult(1,data);
                }
                finish();
            }
        });
    }

    /**
     * Takes an Activity rather than a Context because the choice comes back through that
     * activity's onActivityResult under the given request code.
     */
    public static void start(Activity context, String orderId, String voucherId, int requestCode) {
        Intent intent = new Intent(context, BGUserOrderUnpayVoucherActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("voucherId", voucherId);
        context.startActivityForResult(intent,requestCode);
    }

    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);
    }

    @Override
    public void onTitleItemAction(View view, String text, String titleId, String value) {
        switch (titleId) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
            default:
                break;
        }
    }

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

        // Runs on every resume, so the list is rebuilt each time; clearing the adapter first keeps
        // entries from being added twice.
        VoucherListRequest voucherListRequest = new VoucherListRequest(getIntent().getStringExtra("orderId"));
        voucherListRequest.setCallback(new ApiCallback() {

            @Override
            public void onMapResult(Map<String, ?> response) {
                List<BGVoucherBean> voucherList = (List<BGVoucherBean>) response.get("voucherList");
                voucherAdapter.clear();
                List<BGVoucherBean> noneVoucherList = new ArrayList<>();
                BGVoucherBean noneVoucher = new BGVoucherBean();//编辑无优惠券
                noneVoucherList.add(noneVoucher);
                voucherAdapter.addItems(noneVoucherList);
                voucherAdapter.addItems(voucherList);
                // Checks every entry, so if several ids match, the last match stays selected.
                for(int i=0;i<voucherAdapter.getItems().size();i++){
                    if(((BGVoucherBean) voucherAdapter.getItems().get(i)).getVoucherId().equals(getIntent().getStringExtra("voucherId"))){
                        voucherAdapter.setSelectedIndex(i);
                    }
                }
            }
        });
        ApiRequest.execute(voucherListRequest, String.valueOf(hashCode()));
    }
}
