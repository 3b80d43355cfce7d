/*
 * Shows a canceled trip. start puts the order bean into the intent under "order", and onCreate
 * sets up the title bar and reads the bean back. The right title button opens feedback with the
 * bike number, order id and the code "4". The order is read after bindListeners, but title taps
 * only arrive after onCreate returns, so it is already assigned by then.
 */
package com.jallelor.bluegogo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.libcommon.bean.BGOrderBean;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;

/**
 * 用户 -- 我的行程 -- 已取消订单详情
 */
public class BGUserOrderCanceledActivity extends LoadingActivity implements BGTitleBar.OnTitleItemActionListener {
    private BGTitleBar titleBar = null;

    private BGOrderBean order; // 订单信息

    /**
     * init layout views after setContentView invoked
     */
    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);
        // The right button shows the feedback icon, which onTitleItemAction routes to the feedback
        // screen.
        titleBar.setItem("ID_RIGHT_BTN_1", View.VISIBLE, null, R.mipmap.common_feedback);
    }

    public static void start(Context context, BGOrderBean orderBean) {
        Intent intent = new Intent(context, BGUserOrderCanceledActivity.class);
        // The bean is stored under the key "order" and read back with getSerializableExtra in
        // onCreate, so both sides must use the same key.
        intent.putExtra("order", orderBean);
        context.startActivity(intent);
    }

    /**
     * bind listeners to views
     */
    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);
    }

    @Override
    public void onTitleItemAction(View view, String action, String itemId, String extra) {
        switch (itemId) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
            case "ID_RIGHT_BTN_1": // 反馈
                // The feedback screen receives this order's bike number and id, plus the string
                // "4". The order detail screen passes "6" instead.
                BGUserFeedbackActivity.start(this, order.getBikeNo(), order.getOrderId(), "4");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_order_canceled);

        initViews();
        bindListeners();

        order = (BGOrderBean) getIntent().getSerializableExtra("order");
    }
}
