/*
 * Shows a canceled trip's screen: a title bar with a back item and a feedback item, and the order
 * handed over by launch. onCreate reads the order from the intent extra "order". The order is used
 * only when feedback is tapped, which passes its bike number and order id to the feedback screen.
 * Back closes the screen.
 */
package com.jallelor.bluegogo.module.user.order.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.module.user.feedback.activity.BGFeedbackActivity;
import com.jallelor.bluegogo.libcommon.bean.BGOrderBean;

public class BGOrderCanceledActivity extends LoadingActivity implements BGTitleBar.OnTitleItemActionListener {

    private BGTitleBar titleBar = null;

    private BGOrderBean order;

    /**
     * Stores the order under "order", which onCreate reads back with getSerializableExtra, so the
     * two keys must match.
     */
    public static void launch(Context context, BGOrderBean order) {
        Intent intent = new Intent(context, BGOrderCanceledActivity.class);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }

    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "行程详情", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);
        titleBar.setItem("ID_RIGHT_TEXT", View.VISIBLE, "问题反馈", -1);
    }

    private void setListeners() {
        titleBar.setOnTitleItemActionListener(this);
    }

    @Override
    public void onTitleItemAction(View view, String tag, String itemId, String parameter) {
        switch (itemId) {
            case "ID_RIGHT_TEXT":
                // Uses the order read in onCreate. The detail screen opens feedback the same way
                // but passes "6" instead of "4".
                BGFeedbackActivity.start(this, order.getBikeNo(), order.getOrderId(), "4");
                break;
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

        setContentView(R.layout.activity_user_order_canceled);
        initViews();
        setListeners();

        // The order is read after the listener is attached, which works because it is only used
        // later, when a title item is tapped.
        order = (BGOrderBean) getIntent().getSerializableExtra("order");
    }

}
