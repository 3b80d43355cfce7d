/*
 * Turns the BGPrivilegeCardTypeBean items held by BaseListAdapter into rows showing image, name,
 * subtitle and formatted price. setLoadError switches an empty list into a one-row error state.
 * getCount, getItemViewType and getView all branch on whether items is empty, so the error row and
 * the card rows never share a recycled view.
 */
package com.jallelor.bluegogo.module.user.wallet.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.libcommon.adapter.BaseListAdapter;
import com.jallelor.bluegogo.module.user.wallet.bean.BGPrivilegeCardTypeBean;
import com.jallelor.bluegogo.util.MoneyFormatter;

/**
 * Privilege cards on sale: image, name, subtitle and price. After a failed load the list shows
 * one row telling so.
 */
public class PrivilegeCardTypeAdapter extends BaseListAdapter<BGPrivilegeCardTypeBean> {
    /**
     * This flag only changes anything while items is empty; once items holds cards, the count is
     * items.size() whatever the flag says.
     */
    private boolean loadError;

    public PrivilegeCardTypeAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Redraws right away, so the error row shows or hides without waiting for new data.
     */
    public void setLoadError(boolean loadError) {
        this.loadError = loadError;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // For example, true with 0 items gives 1 row, true with 3 items gives 3, and false with 0
        // items gives 0.
        return loadError && items.isEmpty() ? 1 : items.size();
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep the list from handing an error view to the card branch as
        // convertView, or the other way round.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the error row, and it is only asked for when getCount returned 1 for an empty
        // list.
        return items.isEmpty() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An existing convertView is returned unchanged, because the error layout has no data to
        // bind.
        if (items.isEmpty()) {
            return convertView != null ? convertView
                    : activity.getLayoutInflater().inflate(R.layout.view_load_error, parent, false);
        }
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.listview_item_privilege_card_type, parent, false);
        }
        // The price gets a "¥" prefix and the number is formatted by MoneyFormatter.
        BGPrivilegeCardTypeBean type = items.get(position);
        ((SimpleDraweeView) convertView.findViewById(R.id.sdv_card)).setImageURI(type.getImage());
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(type.getName());
        ((TextView) convertView.findViewById(R.id.tv_sub_title)).setText(type.getSubTitle());
        ((TextView) convertView.findViewById(R.id.tv_price)).setText("¥" + MoneyFormatter.format(type.getPrice()));
        return convertView;
    }
}
