/*
 * Renders each card-use record map into the same wallet record layout the transaction list uses:
 * the description, the discount shown as a deduction, and the time to the minute. Views are reused
 * through convertView.
 */
package com.jallelor.bluegogo.module.user.wallet.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.libcommon.adapter.BaseListAdapter;
import com.jallelor.bluegogo.util.MoneyFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Rides taken with a privilege card as the server lists them: "desc", "discount" (fen saved) and
 * "beginTime" (seconds).
 */
public class WalletCardRecordAdapter extends BaseListAdapter<Map<String, Object>> {

    public WalletCardRecordAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.listview_item_wallet_record, parent, false);
        }
        // The "-" is added to every row whatever the discount's value, e.g. 200 shows "-" followed
        // by MoneyFormatter's text for 200. beginTime is in seconds, times 1000 for Date, and is
        // formatted in the default time zone.
        Map<String, Object> row = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_desc)).setText(String.valueOf(row.get("desc")));
        ((TextView) convertView.findViewById(R.id.tv_amount)).setText("-" + MoneyFormatter.format(((Number) row.get("discount")).intValue()));
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(new Date(((Number) row.get("beginTime")).longValue() * 1000)));
        return convertView;
    }
}
