package com.jallelor.bluegogo.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jallelor.bluegogo.R;

/**
 * Bottom popup listing the pay channels; hands the chosen item id (ID_ALIPAY, ID_WECHAT) to its listener.
 */
public class PayPopup extends PopupWindow implements View.OnClickListener {

    private ItemClickListener listener;

    public PayPopup(Activity activity) {
        super(activity.getLayoutInflater().inflate(R.layout.popup_pay, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        getContentView().findViewById(R.id.tv_pay_alipay).setOnClickListener(this);
        getContentView().findViewById(R.id.tv_pay_wechat).setOnClickListener(this);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.tv_pay_alipay) {
            listener.onItemClick("ID_ALIPAY");
        } else if (v.getId() == R.id.tv_pay_wechat) {
            listener.onItemClick("ID_WECHAT");
        }
    }

    public interface ItemClickListener {
        void onItemClick(String itemId);
    }
}
