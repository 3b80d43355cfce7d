package com.jallelor.bluegogo.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jallelor.bluegogo.R;

/**
 * Bottom popup listing the share targets; hands the chosen item id (ID_FRIENDS, ID_MOMENTS, ID_WEIBO) to its listener.
 */
public class SharePopup extends PopupWindow implements View.OnClickListener {

    private ItemClickListener listener;

    public SharePopup(Activity activity) {
        super(activity.getLayoutInflater().inflate(R.layout.popup_share, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        getContentView().findViewById(R.id.tv_share_friends).setOnClickListener(this);
        getContentView().findViewById(R.id.tv_share_moments).setOnClickListener(this);
        getContentView().findViewById(R.id.tv_share_weibo).setOnClickListener(this);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.tv_share_friends) {
            listener.onItemClick("ID_FRIENDS");
        } else if (v.getId() == R.id.tv_share_moments) {
            listener.onItemClick("ID_MOMENTS");
        } else if (v.getId() == R.id.tv_share_weibo) {
            listener.onItemClick("ID_WEIBO");
        }
    }

    public interface ItemClickListener {
        void onItemClick(String itemId);
    }
}
