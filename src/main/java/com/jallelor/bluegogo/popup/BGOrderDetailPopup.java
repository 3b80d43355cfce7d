/*
 * Builds a white, focusable popup whose content is a vertical LinearLayout of text rows. setOrder
 * clears the rows and adds one per line of the order: ride minutes, raw price, a discount only
 * when it differs from the paid price, the paid price and, if present, the price rules. row makes
 * each TextView with the activity as its context.
 */
package com.jallelor.bluegogo.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallelor.bluegogo.libcommon.bean.BGOrderBean;
import com.jallelor.bluegogo.util.MoneyFormatter;

/**
 * Popup with an order's cost detail: ride time, price before and after discounts, the pricing
 * rules. A touch outside closes it.
 */
public class BGOrderDetailPopup extends PopupWindow {
    private final Activity activity;
    private final LinearLayout rows;

    public BGOrderDetailPopup(Activity activity) {
        // The LinearLayout is made inline because the super call must come first; the final true
        // makes the popup focusable.
        super(new LinearLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        rows = (LinearLayout) getContentView();
        rows.setOrientation(LinearLayout.VERTICAL);
        // Converts 24 dp to pixels, e.g. 48 px at a density of 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, activity.getResources().getDisplayMetrics());
        rows.setPadding(padding, padding, padding, padding);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }

    public void setOrder(BGOrderBean order) {
        rows.removeAllViews();
        // useTime counts seconds and is rounded up to whole minutes: 125 gives 2 + 1 = 3, 120
        // gives 2, and 0 gives 0.
        row("骑行时长：" + (order.getUseTime() % 60 == 0 ? order.getUseTime() / 60 : order.getUseTime() / 60 + 1) + "分钟");
        row("原价：" + MoneyFormatter.format(order.getRawPrice()) + "元");
        if (order.getRawPrice() != order.getActualPrice()) {
            // Prices are in cents for MoneyFormatter; a raw price of 500 and an actual price of
            // 300 show a discount of 2.00 yuan.
            row("优惠：" + MoneyFormatter.format(order.getRawPrice() - order.getActualPrice()) + "元");
        }
        row("实付：" + MoneyFormatter.format(order.getActualPrice()) + "元");
        if (!TextUtils.isEmpty(order.getPriceRules())) {
            row(order.getPriceRules());
        }
    }

    private void row(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rows.addView(view);
    }
}
