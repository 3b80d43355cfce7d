package com.jallelor.bluegogo.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup of items: each view of its layout tagged with an item id ("ID_...") hands that id to
 * onItem when clicked. The background lets a touch outside the popup dismiss it.
 */
abstract class ItemPopup extends PopupWindow {

    ItemPopup(Activity activity, int layout, int width, int background) {
        super(activity.getLayoutInflater().inflate(layout, null), width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(background));
        setOutsideTouchable(true);
        listen(getContentView());
    }

    private void listen(View view) {
        if (view.getTag() instanceof String) {
            view.setOnClickListener(v -> onItem((String) v.getTag()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                listen(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    abstract void onItem(String id);
}
