/*
 * Shows each score change as a list row with a signed amount, a description and a time, reusing
 * rows through a ScoreViewHolder stored in the view tag.
 */
package com.jallelor.bluegogo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.bean.BGScoreBean;
import com.jallelor.bluegogo.libcommon.adapter.BaseListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScoreAdapter extends BaseListAdapter<BGScoreBean> {

    public ScoreAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScoreViewHolder holder;
        if (convertView == null) {
            holder = new ScoreViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.listview_item_score, null);
            holder.amountView = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ScoreViewHolder) convertView.getTag();
        }

        // Zero and positive amounts get an explicit plus sign, so 5 shows as "+5" and 0 as "+0";
        // negative values already carry their minus sign from string conversion.
        if (items.get(position).getAmount() >= 0)
            holder.amountView.setText("+" + items.get(position).getAmount());
        else {
            holder.amountView.setText("" + items.get(position).getAmount());
        }
        holder.descView.setText(items.get(position).getDesc());

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // GetTime is in seconds and is scaled by 1000.0 to epoch milliseconds before formatting as
        // year-month-day hour:minute.
        Date datetime = new Date((long) (items.get(position).getTime() * 1000.0));
        holder.timeView.setText(formatter.format(datetime));

        return convertView;
    }

    class ScoreViewHolder {
        TextView amountView;
        TextView descView;
        TextView timeView;
    }
}
