package com.jallelor.bluegogo.popup;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import com.jallelor.bluegogo.R;

/**
 * Bottom popup listing the pay channels; hands the chosen item id (ID_ALIPAY, ID_WECHAT) to its
 * listener.
 */
public class PayPopup extends ItemPopup {

    public interface ItemClickListener {
        void onItemClick(String itemId);
    }

    private ItemClickListener listener;

    public PayPopup(Activity activity) {
        super(activity, R.layout.popup_pay, ViewGroup.LayoutParams.MATCH_PARENT, Color.WHITE);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    void onItem(String id) {
        if (listener != null) {
            listener.onItemClick(id);
        }
    }
}
