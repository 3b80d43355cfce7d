package com.jallelor.bluegogo.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jallelor.bluegogo.R;

/**
 * Popup that shows a sample photo of a hand-held passport; a tap on it or outside it closes it.
 */
public class DemoPopupWindow extends PopupWindow {

    public DemoPopupWindow(Activity activity) {
        super(activity.getLayoutInflater().inflate(R.layout.popup_passport_demo, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
