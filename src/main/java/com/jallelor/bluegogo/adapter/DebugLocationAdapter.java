/*
 * Lists debug location presets with a radio-style marker. selectedIndex starts at 0 and names the
 * marked row, and setSelectedIndex refreshes the list so the marker moves.
 */
package com.jallelor.bluegogo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.libcommon.adapter.BaseListAdapter;
import com.jallelor.bluegogo.libcommon.bean.BGDebugLocationConfigBean;

public class DebugLocationAdapter extends BaseListAdapter<BGDebugLocationConfigBean> {

    private int selectedIndex = 0;

    public DebugLocationAdapter(Activity activity) {
        this.activity = activity;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * There is no range check: an index outside the list leaves every row unmarked.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        ViewHolder holder;
        if (converView == null) {
            holder = new ViewHolder();
            converView = activity.getLayoutInflater().inflate(R.layout.listview_item_debug_config, null);
            holder.nameView = (TextView) converView.findViewById(R.id.tv_name);
            holder.configView = (TextView) converView.findViewById(R.id.tv_config);
            holder.selectorView = (ImageView) converView.findViewById(R.id.iv_selector);
            converView.setTag(holder);
        } else {
            holder = (ViewHolder) converView.getTag();
        }
        holder.nameView.setText(items.get(position).getName());
        // Every row except the one with exactly this name shows its city code and coordinates,
        // longitude before latitude, on two lines. That row's text is cleared instead, so a
        // recycled view drops old coordinates.
        if (!items.get(position).getName().equals("真实定位")) {
            holder.configView.setText("城市码：" + items.get(position).getCityCode() + "\n" + "经纬度：" + items.get(position).getLongitude() + "," + items.get(position).getLatitude());
        } else {
            holder.configView.setText("");
        }
        // Both branches set an image, so a recycled row never keeps the previous marker.
        if (selectedIndex == position) {
            holder.selectorView.setImageResource(R.mipmap.common_selected);
        } else {
            holder.selectorView.setImageResource(R.mipmap.common_unselected);
        }
        return converView;
    }

    class ViewHolder {
        TextView nameView;
        TextView configView;
        ImageView selectorView;
    }
}
