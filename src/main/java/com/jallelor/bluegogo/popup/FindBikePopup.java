package com.jallelor.bluegogo.popup;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import com.jallelor.bluegogo.R;

/**
 * Drop-down menu of a reserved bike: help ("ID_HELP"), cancel the reservation ("ID_CANCEL") and
 * feedback ("ID_FEEDBACK"). The listener dismisses it.
 */
public class FindBikePopup extends ItemPopup {

    public interface ItemClickListener {
        void onItemAction(String id);
    }

    private ItemClickListener listener;

    public FindBikePopup(Activity activity) {
        super(activity, R.layout.popup_find_bike, ViewGroup.LayoutParams.WRAP_CONTENT, Color.TRANSPARENT);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    void onItem(String id) {
        if (listener != null) {
            listener.onItemAction(id);
        }
    }
}
