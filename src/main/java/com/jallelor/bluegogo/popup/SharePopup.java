package com.jallelor.bluegogo.popup;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import com.jallelor.bluegogo.R;

/**
 * Bottom popup listing the share targets; hands the chosen item id (ID_FRIENDS, ID_MOMENTS,
 * ID_WEIBO) to its listener.
 */
public class SharePopup extends ItemPopup {

    public interface ItemClickListener {
        void onItemClick(String itemId);
    }

    private ItemClickListener listener;

    public SharePopup(Activity activity) {
        super(activity, R.layout.popup_share, ViewGroup.LayoutParams.MATCH_PARENT, Color.WHITE);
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
