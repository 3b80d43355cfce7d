/*
 * Lists deposit withdrawal causes and marks the one at selectedPosition with the selected icon.
 * Calling setSelectedPosition redraws every row, so the previous mark is cleared in the same pass.
 */
package com.jallelor.bluegogo.module.user.wallet.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.libcommon.adapter.BaseListAdapter;
import com.jallelor.bluegogo.module.user.wallet.bean.BGWithdarwCauseBean;

/**
 * Causes to withdraw the deposit, the picked one marked.
 */
public class WithdrawCauseAdapter extends BaseListAdapter<BGWithdarwCauseBean> {
    /**
     * -1 matches no row, so every row shows as unselected. The value is not checked against the
     * item count, and an index past the end marks nothing.
     */
    private int selectedPosition = -1;

    public WithdrawCauseAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Redrawing the whole list is what clears the icon on the previously picked row.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.listview_item_withdraw_cause, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_cause)).setText(items.get(position).getDesc());
        ((ImageView) convertView.findViewById(R.id.iv_selector)).setImageResource(
                position == selectedPosition ? R.mipmap.common_selected : R.mipmap.common_unselected);
        return convertView;
    }
}
