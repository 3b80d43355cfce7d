package com.jallelor.bluegogo.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jallelor.bluegogo.R;

/**
 * Bottom popup that offers a photo source: camera ("ID_PHOTOGRAPH"), gallery ("ID_PICTURE") or
 * cancel ("ID_CANCEL"); the choice goes to the ItemClickListener, which dismisses the popup.
 */
public class UploadPhotoPopup extends PopupWindow implements View.OnClickListener {

    private ItemClickListener listener;

    public UploadPhotoPopup(Activity activity) {
        super(activity.getLayoutInflater().inflate(R.layout.popup_upload_photo, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        getContentView().findViewById(R.id.tv_photograph).setOnClickListener(this);
        getContentView().findViewById(R.id.tv_picture).setOnClickListener(this);
        getContentView().findViewById(R.id.tv_cancel).setOnClickListener(this);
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
            case R.id.tv_photograph:
                listener.onItemClick("ID_PHOTOGRAPH");
                break;
            case R.id.tv_picture:
                listener.onItemClick("ID_PICTURE");
                break;
            default:
                listener.onItemClick("ID_CANCEL");
                break;
        }
    }

    public interface ItemClickListener {
        void onItemClick(String id);
    }
}
