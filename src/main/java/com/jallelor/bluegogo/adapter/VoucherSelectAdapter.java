/*
 * Drives a voucher picker with two row kinds: position 0 is a fixed "no voucher" row with only a
 * selector icon, and every later position shows a voucher's title, description, expiry and amount.
 * getItemViewType and getViewTypeCount make the list keep separate recycle pools, so each
 * convertView passed to getView already matches the layout for its position. A single
 * selectedIndex marks which row shows the checked icon, and callers change it through
 * setSelectedIndex.
 */
package com.jallelor.bluegogo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.libcommon.adapter.BaseListAdapter;
import com.jallelor.bluegogo.libcommon.bean.BGVoucherBean;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VoucherSelectAdapter extends BaseListAdapter<BGVoucherBean> {

    /**
     * Starts at 1, so the first real voucher row is checked before any call to setSelectedIndex; 0
     * would select the no-voucher row.
     */
    private int selectedIndex = 1;

    public VoucherSelectAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Selector icons are only set in getView, so the list must be redrawn for the new
        // selection to appear.
        this.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // The list uses this count to size its recycle pools, so it must cover both values
        // getItemViewType returns.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the no-voucher row.
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because recycling is split by type, the tag cast in each case matches the holder created
        // for that case's layout.
        switch (getItemViewType(position)) {
            case 0:
                NoneVoucherHolder noneVoucherHolder;
                if (convertView == null) {
                    noneVoucherHolder = new NoneVoucherHolder();
                    convertView = activity.getLayoutInflater().inflate(R.layout.listview_item_voucher_none, null);
                    noneVoucherHolder.selectorIcon = (ImageView) convertView.findViewById(R.id.iv_selector);
                    convertView.setTag(noneVoucherHolder);
                } else {
                    noneVoucherHolder = (NoneVoucherHolder) convertView.getTag();
                }

                // This branch never reads items, so the element at index 0 is not displayed;
                // voucher data is read from index 1 on.
                if (position == selectedIndex) {
                    noneVoucherHolder.selectorIcon.setImageResource(R.mipmap.common_selected);
                } else {
                    noneVoucherHolder.selectorIcon.setImageResource(R.mipmap.common_unselected);
                }
                break;
            case 1:
                VoucherSelectHolder holder;
                if (convertView == null) {
                    holder = new VoucherSelectHolder();
                    convertView = activity.getLayoutInflater().inflate(R.layout.listview_item_voucher, null);
                    holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                    holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
                    holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
                    holder.amountView = (TextView) convertView.findViewById(R.id.tv_amount);
                    holder.selectorIcon = (ImageView) convertView.findViewById(R.id.iv_selector);
                    convertView.setTag(holder);
                } else {
                    holder = (VoucherSelectHolder) convertView.getTag();
                }

                holder.titleView.setText(items.get(position).getTitle());
                holder.descView.setText(items.get(position).getDesc());

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
                Date datetime = new Date((long) (items.get(position).getInvalidDate() * 1000.0));
                holder.dateView.setText("有效期至"+formatter.format(datetime));

                // Amount is in hundredths, so 300 shows as "3" and 350 shows as "3.5".
                if (items.get(position).getAmount() % 100 == 0) {
                    holder.amountView.setText(String.valueOf(items.get(position).getAmount() / 100));
                } else {
                    holder.amountView.setText(String.valueOf(items.get(position).getAmount() / 100.0f));
                }

                if (position == selectedIndex) {
                    holder.selectorIcon.setImageResource(R.mipmap.common_selected);
                } else {
                    holder.selectorIcon.setImageResource(R.mipmap.common_unselected);
                }
                break;
            default:
                break;
        }

        return convertView;
    }

    class VoucherSelectHolder {
        TextView titleView;
        TextView descView;
        TextView dateView;
        TextView amountView;
        ImageView selectorIcon;
    }

    class NoneVoucherHolder {
        ImageView selectorIcon;
    }
}
