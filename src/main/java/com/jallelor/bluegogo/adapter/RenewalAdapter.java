/*
 * Lists renewal options with a selection marker that starts on the first row. Each row shows its
 * time divided by 60 and its cost divided by 100, and setSelectedIndex moves the marker and
 * refreshes the list.
 */
package com.jallelor.bluegogo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.bean.BGRenewalBean;
import com.jallelor.bluegogo.libcommon.adapter.BaseListAdapter;

public class RenewalAdapter extends BaseListAdapter<BGRenewalBean> {

    private int selectedIndex = 0;

    public RenewalAdapter(Activity activity) {
        this.activity = activity;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        ViewHolder holder;
        if (converView == null) {
            holder = new ViewHolder();
            converView = activity.getLayoutInflater().inflate(R.layout.listview_item_renewal, null);
            holder.renewalTimeView = (TextView) converView.findViewById(R.id.tv_renewal_time);
            holder.renewalCostView = (TextView) converView.findViewById(R.id.tv_renewal_cost);
            holder.selectorView = (ImageView) converView.findViewById(R.id.iv_selector);
            converView.setTag(holder);
        } else {
            holder = (ViewHolder) converView.getTag();
        }
        // Float division plus string concatenation give decimal text: a time of 90 shows "1.5" and
        // 120 shows "2.0".
        holder.renewalTimeView.setText("" + items.get(position).getRenewalTime() / 60.0f);
        // The same scaling applies to cost: 250 shows "2.5" and 300 shows "3.0".
        holder.renewalCostView.setText("" + items.get(position).getCost() / 100.0f);
        // Both branches set an image, so recycled rows drop the previous marker.
        if (selectedIndex == position) {
            holder.selectorView.setImageResource(R.mipmap.common_selected);
        } else {
            holder.selectorView.setImageResource(R.mipmap.common_unselected);
        }
        return converView;
    }

    class ViewHolder {
        TextView renewalTimeView;
        TextView renewalCostView;
        ImageView selectorView;
    }
}
