/*
 * Displays vouchers as read-only list rows with title, description, expiry date and amount,
 * reusing rows through a VoucherHolder in the view tag. It uses the same row layout as the
 * selectable voucher list but hides the selector icon.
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

public class VoucherAdapter extends BaseListAdapter<BGVoucherBean> {

    public VoucherAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VoucherHolder holder;
        if (convertView == null) {
            holder = new VoucherHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.listview_item_voucher, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.amountView = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.selectorIcon = (ImageView) convertView.findViewById(R.id.iv_selector);

            convertView.setTag(holder);
        } else {
            holder = (VoucherHolder) convertView.getTag();
        }

        // The shared voucher row layout contains a selector icon; this list has no selection, so
        // the icon is hidden on every bind.
        holder.selectorIcon.setVisibility(View.GONE);
        holder.titleView.setText(items.get(position).getTitle());
        holder.descView.setText(items.get(position).getDesc());

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
        // InvalidDate is in seconds and is multiplied by 1000.0 to get epoch milliseconds; the
        // prefix shown before the date reads "valid until".
        Date datetime = new Date((long) (items.get(position).getInvalidDate() * 1000.0));
        holder.dateView.setText("有效期至"+formatter.format(datetime));

        // Amount is in hundredths: 1000 shows as "10", while 1250 shows as "12.5" through float
        // division.
        if (items.get(position).getAmount() % 100 == 0) {
            holder.amountView.setText(String.valueOf(items.get(position).getAmount() / 100));
        } else {
            holder.amountView.setText(String.valueOf(items.get(position).getAmount() / 100.0f));
        }

        return convertView;
    }

    class VoucherHolder {
        TextView titleView;
        TextView descView;
        TextView dateView;
        TextView amountView;
        ImageView selectorIcon;
    }
}
