/*
 * Shows the deposit a user has paid, an optional card description, and a withdraw button. The host
 * must call setData or setDepositAmount before the view is built, since onCreateView reads
 * depositAmount and cardDesc only once. Pressing withdraw hands "AC_WITHDRAW" to the listener when
 * one is set, and otherwise opens a confirm dialog.
 */
package com.jallelor.bluegogo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.base.BaseFragment;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;

public class DepositPaidFragment extends BaseFragment{

    private TextView depositPaidView;
    private TextView withdrawView;

    /**
     * Deposit in fen; changing it after onCreateView does not update the shown text.
     */
    private float depositAmount;

    /**
     * Told of a button pressed ("AC_WITHDRAW"); with one set, withdraw asks it instead of opening
     * the confirm dialog.
     */
    public interface OnPaidDepositListener {
        void onButtonAction(String buttonId);
    }

    private OnPaidDepositListener listener;
    private String cardDesc;

    public void setDepositAmount(int depositAmount) {
        this.depositAmount = depositAmount;
    }

    public void setListener(OnPaidDepositListener listener) {
        this.listener = listener;
    }

    /**
     * The paid deposit (fen), its type and, for a deposit a card stands for, the card's text.
     */
    public void setData(int depositPaid, int depositType, String depositCardDesc) {
        this.depositAmount = depositPaid;
        this.cardDesc = depositCardDesc;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_deposit_paid, null);

        depositPaidView = (TextView)v.findViewById(R.id.tv_deposit_paid);
        // A whole number of yuan shows as an integer, so 19900 fen gives "199"; any other amount
        // shows as a float, so 150 fen gives "1.5".
        if (depositAmount%100 == 0) {
            depositPaidView.setText(String.valueOf((int) depositAmount/100));
        } else {
            depositPaidView.setText(String.valueOf(depositAmount/100f));
        }
        // The card text view is made visible only when there is text; otherwise it keeps its state
        // from the layout.
        if (!TextUtils.isEmpty(cardDesc)) {
            TextView cardDescView = (TextView) v.findViewById(R.id.tv_card_desc);
            cardDescView.setVisibility(View.VISIBLE);
            cardDescView.setText(cardDesc);
        }
        withdrawView = (TextView)v.findViewById(R.id.tv_withdraw);
        withdrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning here means a host listener replaces the dialog entirely rather than
                // running alongside it.
                if (listener != null) {
                    listener.onButtonAction("AC_WITHDRAW");
                    return;
                }
                // The dialog's answer is not handled in this fragment; whatever receives the
                // dialog's result acts on it.
                BGCommonDialogActivity.startDialog(getActivity(), null, "押金退款后将无法用车，\n确定退款？", null, "Cancel", "OK", 1);
            }
        });
        return v;
    }
}
