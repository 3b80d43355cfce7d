package com.jallelor.bluegogo.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jallelor.bluegogo.R;

/**
 * Drop-down menu of a reserved bike: help ("ID_HELP"), cancel the reservation ("ID_CANCEL") and
 * feedback ("ID_FEEDBACK"). The listener dismisses it.
 */
public class FindBikePopup extends PopupWindow implements View.OnClickListener {

    public interface ItemClickListener {
        void onItemAction(String id);
    }

    private ItemClickListener listener;

    public FindBikePopup(Activity activity) {
        super(activity.getLayoutInflater().inflate(R.layout.popup_find_bike, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        getContentView().findViewById(R.id.tv_help).setOnClickListener(this);
        getContentView().findViewById(R.id.tv_cancel).setOnClickListener(this);
        getContentView().findViewById(R.id.tv_feedback).setOnClickListener(this);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_help:
                listener.onItemAction("ID_HELP");
                break;
            case R.id.tv_cancel:
                listener.onItemAction("ID_CANCEL");
                break;
            case R.id.tv_feedback:
                listener.onItemAction("ID_FEEDBACK");
                break;
        }
    }
}
