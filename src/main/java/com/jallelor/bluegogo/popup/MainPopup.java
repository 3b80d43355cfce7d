package com.jallelor.bluegogo.popup;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import com.jallelor.bluegogo.R;

/**
 * Drop-down menu of the main screen: user guide ("ID_GUIDE") and feedback ("ID_FEEDBACK"). The
 * listener dismisses it.
 */
public class MainPopup extends ItemPopup {

    public interface ItemClickListener {
        void onItemClick(String id);
    }

    private ItemClickListener listener;

    public MainPopup(Activity activity) {
        super(activity, R.layout.popup_main, ViewGroup.LayoutParams.WRAP_CONTENT, Color.TRANSPARENT);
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
