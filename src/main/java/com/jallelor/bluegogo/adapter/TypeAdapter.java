/*
 * Lists plain strings as rows with a single-choice marker. The selected position is held in the
 * adapter, and getView draws the checked icon only on the row whose position equals it and the
 * unchecked icon on all others.
 */
package com.jallelor.bluegogo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.libcommon.adapter.BaseListAdapter;

public class TypeAdapter extends BaseListAdapter<String> {

    /**
     * Starts at 0, so the first row appears checked until setSelected is called; a value outside
     * the list marks no row.
     */
    private int selected = 0;

    public TypeAdapter(Activity activity) {
        this.activity = activity;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
        // A redraw is needed because the selection icon is only updated inside getView.
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TypeViewHolder holder;
        if (convertView == null) {
            holder = new TypeViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.listview_item_type, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_type);
            holder.selectorIcon = (ImageView) convertView.findViewById(R.id.iv_selector);
            convertView.setTag(holder);
        } else {
            holder = (TypeViewHolder) convertView.getTag();
        }

        holder.titleView.setText(items.get(position));

        if (selected == position) {
            holder.selectorIcon.setImageResource(R.mipmap.common_selected);
        } else {
            holder.selectorIcon.setImageResource(R.mipmap.common_unselected);
        }

        return convertView;
    }

    class TypeViewHolder {
        TextView titleView;
        ImageView selectorIcon;
    }
}
