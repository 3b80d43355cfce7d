/*
 * Binds ride orders to list rows showing the bike number, a coloured status label, a product type
 * label and the start time. getView recycles rows through an OrderViewHolder kept in the view tag
 * and reads each field from the inherited item list at the given position.
 */
package com.jallelor.bluegogo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.libcommon.adapter.BaseListAdapter;
import com.jallelor.bluegogo.libcommon.bean.BGOrderBean;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderAdapter extends BaseListAdapter<BGOrderBean> {

    public OrderAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        if (convertView == null) {
            holder = new OrderViewHolder();

            convertView = activity.getLayoutInflater().inflate(R.layout.listview_item_order, null);
            holder.numberView = (TextView) convertView.findViewById(R.id.tv_no);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);

            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        holder.numberView.setText("NO." + items.get(position).getBikeNo());

        // Status 1 is shown in red as awaiting payment, 4 as cancelled and 0 as completed, the
        // last two in grey; other values leave the status text and colour as they were.
        switch (items.get(position).getStatus()) {
            case 1:
                holder.statusView.setText("待支付");
                holder.statusView.setTextColor(activity.getResources().getColor(R.color.common_red_FE3824));
                break;
            case 4:
                holder.statusView.setText("已取消");
                holder.statusView.setTextColor(activity.getResources().getColor(R.color.common_grey_BBBBBB));
                break;
            case 0:
                holder.statusView.setText("已完成");
                holder.statusView.setTextColor(activity.getResources().getColor(R.color.common_grey_BBBBBB));
                break;
            default:
                break;
        }

        // Types 0 and 1 map to two fixed labels; any other type leaves the type text untouched.
        if (items.get(position).getType() == 0) {
            holder.typeView.setText("智行");
        } else if ((items.get(position).getType() == 1)) {
            holder.typeView.setText("简骑");
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // BeginTime is in seconds, so it is multiplied by 1000.0 before the cast to milliseconds;
        // for example 1.5e9 seconds becomes 1.5e12 ms.
        Date datetime = new Date((long) (items.get(position).getBeginTime() * 1000.0));
        holder.timeView.setText(formatter.format(datetime));

        return convertView;
    }

    class OrderViewHolder {
        TextView numberView;
        TextView statusView;
        TextView timeView;
        TextView typeView;
    }
}
