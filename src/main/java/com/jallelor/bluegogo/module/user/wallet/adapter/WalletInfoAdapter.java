/*
 * Binds each BGWalletInfoBean into the wallet layout, filling balance, voucher count, card text,
 * deposit state and score. Each section gets a click handler that starts its screen. The deposit
 * screen is the only one given data, and that data is captured from the bound bean when the row is
 * drawn.
 */
package com.jallelor.bluegogo.module.user.wallet.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.bean.BGWalletInfoBean;
import com.jallelor.bluegogo.libcommon.adapter.BaseListAdapter;
import com.jallelor.bluegogo.module.user.wallet.activity.BGBalanceInfoActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletCardActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletDepositActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletScoreActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletVoucherListActivity;
import com.jallelor.bluegogo.util.MoneyFormatter;

import java.util.List;

/**
 * The wallet's row: balance, vouchers, privilege card, deposit and score, each opening its
 * screen.
 */
public class WalletInfoAdapter extends BaseListAdapter<BGWalletInfoBean> {

    public WalletInfoAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made by callers appear after the next
     * notifyDataSetChanged.
     */
    public List<BGWalletInfoBean> getDataList() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.listview_item_wallet_info, parent, false);
        }
        // Declared final so the click lambdas below capture this row's bean. Handlers are set
        // again on every bind, so a reused view never keeps a previous row's handlers.
        final BGWalletInfoBean info = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_balance)).setText("¥" + MoneyFormatter.format(info.getBalance()));
        ((TextView) convertView.findViewById(R.id.tv_voucher)).setText(info.getVoucherCount() + "张");
        ((TextView) convertView.findViewById(R.id.tv_card)).setText(info.getCardDesc());
        // Status 1 is a paid deposit; otherwise what is left to pay is shown.
        ((TextView) convertView.findViewById(R.id.tv_deposit)).setText(info.getDepositStatus() == 1
                ? "¥" + MoneyFormatter.format(info.getDepositPaid()) : "未缴纳");
        ((TextView) convertView.findViewById(R.id.tv_score)).setText(String.valueOf(info.getWalletScore()));

        // The balance, voucher, card and score screens are started with only the activity.
        convertView.findViewById(R.id.rl_balance).setOnClickListener(v -> BGBalanceInfoActivity.start(activity));
        convertView.findViewById(R.id.rl_voucher).setOnClickListener(v -> BGWalletVoucherListActivity.start(activity));
        convertView.findViewById(R.id.rl_card).setOnClickListener(v -> BGWalletCardActivity.start(activity));
        // The deposit screen receives status, payable, paid, deposit type, alert and deposit card
        // text, all taken from info at bind time. A tap after new data has arrived but before a
        // redraw passes the older values.
        convertView.findViewById(R.id.rl_deposit).setOnClickListener(v -> BGWalletDepositActivity.start(activity,
                info.getDepositStatus(), info.getDepositPayable(), info.getDepositPaid(), info.getDepositType(),
                info.getAlert(), info.getDepositCardDesc()));
        convertView.findViewById(R.id.rl_score).setOnClickListener(v -> BGWalletScoreActivity.start(activity));
        return convertView;
    }
}
