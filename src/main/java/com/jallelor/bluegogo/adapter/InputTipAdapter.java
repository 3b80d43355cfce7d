/*
 * Binds map search tips to list rows, each showing the tip's name above its district.
 */
package com.jallelor.bluegogo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.businessservice.map.MapManager;
import com.jallelor.bluegogo.libcommon.adapter.BaseListAdapter;

public class InputTipAdapter extends BaseListAdapter<MapManager.SearchTip> {

    public InputTipAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A holder is created once per inflated row and kept in its tag, so a recycled row only has
     * its two texts rewritten.
     */
    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        ViewHolder holder;
        if (converView == null) {
            holder = new ViewHolder();
            converView = activity.getLayoutInflater().inflate(R.layout.listview_item_inputtip, null);
            holder.nameView = (TextView) converView.findViewById(R.id.tv_name);
            holder.districtView = (TextView) converView.findViewById(R.id.tv_district);
            converView.setTag(holder);
        } else {
            holder = (ViewHolder) converView.getTag();
        }
        holder.nameView.setText(items.get(position).getName());
        holder.districtView.setText(items.get(position).getDistrict());
        return converView;
    }

    class ViewHolder {
        TextView nameView;
        TextView districtView;
    }
}
