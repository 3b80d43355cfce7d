/*
 * Shows a ListView of credit changes behind one text header. Position 0 uses a header layout
 * filled from setHeaderText, and every other position uses an item layout showing the signed
 * amount, description and time. View recycling is split by the two view types, and each row keeps
 * its view holder in its tag.
 */
package com.jallelor.bluegogo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.bean.BGCreditBean;
import com.jallelor.bluegogo.libcommon.adapter.BaseListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CreditAdapter extends BaseListAdapter<BGCreditBean> {

    private String headerText;

    public CreditAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header. Row data below is read at the same index as the list position,
        // so items[0] sits under the header slot and is not drawn as a row.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types make the ListView recycle a view only into a row of the same type, so the
        // tag cast in getView always matches the holder kind.
        return 2;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                CreditHeaderViewHolder headerViewHolder;
                if (converView == null) {
                    headerViewHolder = new CreditHeaderViewHolder();
                    converView = activity.getLayoutInflater().inflate(R.layout.listview_item_credit_header, null);
                    headerViewHolder.creditView = (TextView) converView.findViewById(R.id.tv_credit);
                    converView.setTag(headerViewHolder);
                } else {
                    headerViewHolder = (CreditHeaderViewHolder) converView.getTag();
                }
                // The header shows whatever setHeaderText last stored and is rewritten on every
                // bind.
                headerViewHolder.creditView.setText(headerText);
                break;
            case 1:
                CreditItemViewHolder itemViewHolder;
                if (converView == null) {
                    itemViewHolder = new CreditItemViewHolder();
                    converView = activity.getLayoutInflater().inflate(R.layout.listview_item_credit, null);
                    itemViewHolder.amountView = (TextView) converView.findViewById(R.id.tv_amount);
                    itemViewHolder.descView = (TextView) converView.findViewById(R.id.tv_desc);
                    itemViewHolder.timeView = (TextView) converView.findViewById(R.id.tv_time);
                    converView.setTag(itemViewHolder);
                } else {
                    itemViewHolder = (CreditItemViewHolder) converView.getTag();
                }
                // Zero and positive amounts get "+ ", while negatives are negated for display; for
                // example, -5 becomes "- 5分".
                if (items.get(position).getAmount() >= 0) {
                    itemViewHolder.amountView.setText("+ " + items.get(position).getAmount() + "分");
                } else {
                    itemViewHolder.amountView.setText("- " + (0 - items.get(position).getAmount()) + "分");
                }
                itemViewHolder.descView.setText(items.get(position).getDesc());
                // A new formatter is built for each row and uses the default locale and time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // The bean's time is in seconds and is scaled to milliseconds before the cast, so
                // 1.25 becomes 1250 ms.
                Date date = new Date((long) (items.get(position).getTime() * 1000.0));
                itemViewHolder.timeView.setText(dateFormat.format(date));
                break;
        }
        return converView;
    }

    class CreditHeaderViewHolder {
        TextView creditView;
    }

    class CreditItemViewHolder {
        TextView amountView;
        TextView descView;
        TextView timeView;
    }
}
