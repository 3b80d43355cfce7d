package com.jallelor.bluegogo.popup;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import com.jallelor.bluegogo.R;

/**
 * Bottom popup that offers a photo source: camera ("ID_PHOTOGRAPH"), gallery ("ID_PICTURE") or
 * cancel ("ID_CANCEL"); the choice goes to the ItemClickListener, which dismisses the popup.
 */
public class UploadPhotoPopup extends ItemPopup {

    public interface ItemClickListener {
        void onItemClick(String id);
    }

    private ItemClickListener listener;

    public UploadPhotoPopup(Activity activity) {
        super(activity, R.layout.popup_upload_photo, ViewGroup.LayoutParams.MATCH_PARENT, Color.WHITE);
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
