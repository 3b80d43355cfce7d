/*
 * Renders each deposit record as a list row: a sentence built from payment channel, action and
 * amount, plus a status label, an icon and the creation time. getView reuses recycled rows through
 * a DepositViewHolder stored in the view tag and reads the bean at the requested position from the
 * inherited item list. It converts the amount from hundredths to a display number, then picks
 * text, colour and icon by payment type and status. The activity passed to the constructor is used
 * for inflation and for every string lookup.
 */
package com.jallelor.bluegogo.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.bean.BGDepositBean;
import com.jallelor.bluegogo.libcommon.adapter.BaseListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DepositAdapter extends BaseListAdapter<BGDepositBean> {

    /**
     * The activity is kept in the inherited field, and getView inflates layouts and reads all
     * strings through it, so it must be set before the list is drawn.
     */
    public DepositAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DepositViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated once
        // and its child views are cached in the holder to avoid findViewById on later reuse.
        if (convertView == null) {
            holder = new DepositViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.listview_item_deposit, null);
            holder.amountView = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (DepositViewHolder) convertView.getTag();
        }

        BGDepositBean bean = items.get(position);

        // Payment_price is in hundredths: 500 becomes "5" by integer division, while 250 is not a
        // multiple of 100 and becomes "2.5" through float division.
        String amountText;
        if (bean.getPayment_price() % 100 == 0) {
            amountText = String.valueOf(bean.getPayment_price() / 100);
        } else {
            amountText = String.valueOf(bean.getPayment_price() / 100.0f);
        }

        StringBuilder builder = new StringBuilder();
        String statusText;
        String paymentType;
        int iconId;
        // Types 3 and 4 share the WeChat label with type 1, and any unlisted type falls back to
        // the Alipay label.
        switch (bean.getPayment_type()) {
            case 0://支付宝支付
                paymentType = activity.getString(R.string.label_alipay);
                break;
            case 1://微信支付
            case 3:
            case 4:
                paymentType = activity.getString(R.string.label_wechat);
                break;
            default:
                paymentType = activity.getString(R.string.label_alipay);
                break;
        }
        // Grey is set on every bind because only the refund-in-progress case turns the status red,
        // and a recycled row would otherwise keep red text.
        holder.statusView.setTextColor(Color.parseColor("#9b9b9b"));
        switch (bean.getStatus()) {
            case 1://已缴纳
                builder.append(paymentType)
                        .append(activity.getString(R.string.label_deposit_paid))
                        .append(amountText)
                        .append(activity.getString(R.string.user_auth_deposit_unit));
                statusText = activity.getString(R.string.label_deposit_status_paid);
                iconId = R.mipmap.ic_pay;
                break;
            case 3://退款成功
                builder.append(activity.getString(R.string.label_deposit_refund))
                        .append(amountText)
                        .append(activity.getString(R.string.user_auth_deposit_unit))
                        .append(activity.getString(R.string.label_to))
                        .append(paymentType);
                statusText = activity.getString(R.string.label_deposit_status_refunded);
                iconId = R.mipmap.ic_refund;
                break;
            case 0://未缴纳(待缴纳)
                builder.append(paymentType)
                        .append(activity.getString(R.string.label_deposit_paid))
                        .append(amountText)
                        .append(activity.getString(R.string.user_auth_deposit_unit));
                statusText = activity.getString(R.string.label_deposit_status_to_pay);
                iconId = R.mipmap.ic_pay;
                break;
            case 2://退款中
                holder.statusView.setTextColor(Color.parseColor("#eb2828"));
                builder.append(activity.getString(R.string.label_deposit_refund))
                        .append(amountText)
                        .append(activity.getString(R.string.user_auth_deposit_unit))
                        .append(activity.getString(R.string.label_to))
                        .append(paymentType);
                statusText = activity.getString(R.string.label_deposit_status_refund);
                iconId = R.mipmap.ic_refund;
                break;
            // Unknown statuses get the to-pay label and icon but append nothing to the builder, so
            // the amount view shows an empty string.
            default://未缴纳(待缴纳)
                statusText = activity.getString(R.string.label_deposit_status_to_pay);
                iconId = R.mipmap.ic_pay;
        }

        holder.amountView.setText(builder.toString());
        holder.iconView.setImageResource(iconId);
        holder.statusView.setText(statusText);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Createtime is used directly as epoch milliseconds, with no scaling, and formatted in the
        // device's default time zone.
        Date datetime = new Date((long) bean.getCreatetime());
        holder.timeView.setText(formatter.format(datetime));
        return convertView;

    }

    /**
     * Caches the four child views of one inflated row so they are looked up only when the row is
     * first created.
     */
    class DepositViewHolder {
        TextView amountView;
        TextView statusView;
        TextView timeView;
        ImageView iconView;
    }
}
