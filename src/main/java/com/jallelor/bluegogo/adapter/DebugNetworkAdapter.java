/*
 * Lists debug network presets with a selection marker. selectedIndex starts at -1, so no row is
 * marked until setSelectedIndex is called, which also refreshes the list.
 */
package com.jallelor.bluegogo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.libcommon.adapter.BaseListAdapter;
import com.jallelor.bluegogo.libcommon.bean.BGDebugNetworkConfigBean;

public class DebugNetworkAdapter extends BaseListAdapter<BGDebugNetworkConfigBean> {

    private int selectedIndex = -1;

    public DebugNetworkAdapter(Activity activity) {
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
            converView = activity.getLayoutInflater().inflate(R.layout.listview_item_debug_config, null);
            holder.nameView = (TextView) converView.findViewById(R.id.tv_name);
            holder.configView = (TextView) converView.findViewById(R.id.tv_config);
            holder.selectorView = (ImageView) converView.findViewById(R.id.iv_selector);
            converView.setTag(holder);
        } else {
            holder = (ViewHolder) converView.getTag();
        }
        holder.nameView.setText(items.get(position).getName());
        // The HTTP URL and project name are joined with no separator, so a base URL followed by
        // "/action" reads as one address, and the MQTT URI goes on the second line.
        holder.configView.setText(items.get(position).getHttpUrl() + items.get(position).getHttpProjectName() + "\n" + items.get(position).getMqttUri());
        // The marker image is set in both branches, so a recycled row never keeps a stale state.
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
