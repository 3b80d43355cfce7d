package com.jallelor.bluegogo.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jallelor.bluegogo.R;

/**
 * Drop-down menu of the main screen: user guide ("ID_GUIDE") and feedback ("ID_FEEDBACK"). The
 * listener dismisses it.
 */
public class MainPopup extends PopupWindow implements View.OnClickListener {

    public interface ItemClickListener {
        void onItemClick(String id);
    }

    private ItemClickListener listener;

    public MainPopup(Activity activity) {
        super(activity.getLayoutInflater().inflate(R.layout.popup_main, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        getContentView().findViewById(R.id.tv_guide).setOnClickListener(this);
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
            case R.id.tv_guide:
                listener.onItemClick("ID_GUIDE");
                break;
            case R.id.tv_feedback:
                listener.onItemClick("ID_FEEDBACK");
                break;
        }
    }
}
