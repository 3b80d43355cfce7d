/*
 * Binds each balance detail bean to a reused row view. A row shows three amounts formatted by
 * MoneyFormatter and the withdraw description. It also has two buttons that start the withdraw and
 * recharge screens from the hosting activity. getDataList hands out the inherited items list
 * itself, not a copy, so changes to it show up in the rows when the list is next redrawn.
 */
package com.jallelor.bluegogo.module.user.wallet.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.libcommon.adapter.BaseListAdapter;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletBankCardWithdrawActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletRechargeInfoActivity;
import com.jallelor.bluegogo.module.user.wallet.bean.BGBalanceDetailBean;
import com.jallelor.bluegogo.util.MoneyFormatter;

import java.util.List;

/**
 * The balance row: total, cash and gift parts; recharge (request 10133) and, when the cash can be
 * withdrawn, withdraw (request 3). The balance screen reloads after either.
 */
public class BalanceDetailAdapter extends BaseListAdapter<BGBalanceDetailBean> {

    public BalanceDetailAdapter(Activity activity) {
        // activity is inherited from BaseListAdapter. It inflates the rows and starts both
        // screens, so their results come back to it.
        this.activity = activity;
    }

    public List<BGBalanceDetailBean> getDataList() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused and inflated only once. Every text and listener is set again below, so a
        // reused row does not keep an earlier item's values.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.listview_item_balance_detail, parent, false);
        }
        final BGBalanceDetailBean detail = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_balance)).setText(MoneyFormatter.format(detail.getBalance()));
        ((TextView) convertView.findViewById(R.id.tv_cash)).setText(MoneyFormatter.format(detail.getCash()));
        ((TextView) convertView.findViewById(R.id.tv_gift)).setText(MoneyFormatter.format(detail.getGift()));
        ((TextView) convertView.findViewById(R.id.tv_withdraw_desc)).setText(detail.getWithdrawDesc());
        TextView withdraw = (TextView) convertView.findViewById(R.id.tv_withdraw);
        // The button is disabled when the cash cannot be withdrawn. The listener below is still
        // set, but a disabled view does not deliver clicks.
        withdraw.setEnabled(detail.isCashable());
        withdraw.setOnClickListener(v -> BGWalletBankCardWithdrawActivity.start(activity, 3));
        convertView.findViewById(R.id.tv_recharge).setOnClickListener(v ->
                BGWalletRechargeInfoActivity.startForResult(activity, "充值", 10133));
        return convertView;
    }
}
