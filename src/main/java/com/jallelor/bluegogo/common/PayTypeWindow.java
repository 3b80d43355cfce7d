/*
 * Builds the popup in code: a vertical white LinearLayout whose first child is the amount row and
 * whose other children are one clickable row per channel. The rows are rebuilt from the parallel
 * lists types and names whenever they or the wallet balance change. The constructor fills the
 * lists from the configuration, setPaymentList replaces them, and each row's click closes the
 * popup and reports its channel.
 */
package com.jallelor.bluegogo.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallelor.bluegogo.libcommon.billing.BillingReceiver;
import com.jallelor.bluegogo.libcommon.utils.PrefsUtil;
import com.jallelor.bluegogo.util.MoneyFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Popup listing the pay channels ("alipay", "weixin", "wallet"), one row each, under the amount to
 * pay. The channels are those of the payment list the server gave, else those of the
 * configuration under configKey, else Alipay and WeChat. A PayTypeListener is told the channel
 * chosen (the last used one, or the first) each time the list changes and when a row is picked;
 * an OnPayMethodListener only when a row is picked.
 */
public class PayTypeWindow extends PopupWindow {

    public interface PayTypeListener {
        void onPayTypeSelected(String type, int payTypesCount);
    }

    public interface OnPayMethodListener {
        void onPayTypeSelected(String type);
    }

    private final Activity activity;
    private final LinearLayout rows;
    private final TextView amountText;
    private PayTypeListener listener;
    private OnPayMethodListener methodListener;
    /**
     * types and names are parallel: names at index i is the server's display name for the channel
     * at types index i, or null, which falls back to label().
     */
    private final List<String> types = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private int walletBalance;

    public PayTypeWindow(Activity activity, String configKey, String idKey) {
        // The popup is focusable while shown, and its content view is the LinearLayout created
        // here, which is cast back below.
        super(new LinearLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        rows = (LinearLayout) getContentView();
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setBackgroundColor(Color.WHITE);
        // The amount row is added first and stays at child index 0, because showRows removes only
        // the children after it.
        amountText = row("");
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        List<String> configured = BillingReceiver.getInstance().getStringList(configKey);
        // getStringList returns a new list, so these defaults go into this window only and not
        // into the stored configuration.
        if (configured.isEmpty()) {
            configured.add("alipay");
            configured.add("weixin");
        }
        for (String type : configured) {
            types.add(type);
            names.add(null);
        }
        showRows();
    }

    public PayTypeWindow(Activity activity, String configKey, String idKey, PayTypeListener listener) {
        this(activity, configKey, idKey);
        this.listener = listener;
    }

    public void setListener(PayTypeListener listener) {
        this.listener = listener;
    }

    public void setOnPayMethodListener(OnPayMethodListener methodListener) {
        this.methodListener = methodListener;
    }

    /** Amount to pay, in fen. */
    public void setAmount(int amount) {
        amountText.setText("¥" + MoneyFormatter.format(amount));
    }

    public void setWalletBalance(int walletBalance) {
        this.walletBalance = walletBalance;
        // Rebuilds the rows so that the wallet row's label shows the new balance.
        showRows();
    }

    /** Channels from the server: maps with "type" and, when it names it, "name". */
    public void setPaymentList(ArrayList list) {
        types.clear();
        names.clear();
        for (Object item : list) {
            // Each item must be a Map or the cast throws. A missing "type" becomes the string
            // "null".
            Map<String, ?> channel = (Map<String, ?>) item;
            types.add(String.valueOf(channel.get("type")));
            names.add(channel.get("name") == null ? null : String.valueOf(channel.get("name")));
        }
        showRows();
        if (listener != null && !types.isEmpty()) {
            String last = PrefsUtil.getString(activity, AppConstants.PREF_PAY_TYPE);
            // Preselects the last channel stored under PREF_PAY_TYPE if the new list still offers
            // it, else the first. For example, with last "weixin", the list [alipay, weixin] gives
            // weixin and [alipay, wallet] gives alipay. Nothing is reported for an empty list.
            listener.onPayTypeSelected(types.contains(last) ? last : types.get(0), types.size());
        }
    }

    private void showRows() {
        // Removes every channel row and keeps the amount row. On the first call only that row
        // exists, so zero views are removed.
        rows.removeViews(1, rows.getChildCount() - 1);
        for (int i = 0; i < types.size(); i++) {
            final String type = types.get(i);
            TextView row = row(TextUtils.isEmpty(names.get(i)) ? label(type) : names.get(i));
            row.setOnClickListener(v -> {
                // The popup closes before the listeners run, and both listeners, when set, get the
                // same channel.
                dismiss();
                if (listener != null) {
                    listener.onPayTypeSelected(type, types.size());
                }
                if (methodListener != null) {
                    methodListener.onPayTypeSelected(type);
                }
            });
        }
    }

    private String label(String type) {
        switch (type) {
            case "alipay":
                return "支付宝";
            case "weixin":
                return "微信支付";
            case "wallet":
                // The balance is read when the rows are built, which is why setWalletBalance
                // rebuilds them.
                return "余额支付（¥" + MoneyFormatter.format(walletBalance) + "）";
            default:
                return type;
        }
    }

    private TextView row(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Converts 48 dp to pixels for this screen's density. row() also adds the view to the
        // layout itself.
        view.setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, activity.getResources().getDisplayMetrics()));
        rows.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
