/*
 * Shows the voucher granted at the end of verification, and its button returns the user to the
 * main screen. The voucher is set through setVoucher and also saved to instance state. It must be
 * present by the time the view is created.
 */
package com.jallelor.bluegogo.businessservice.authenticate.internal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.base.BaseFragment;
import com.jallelor.bluegogo.libcommon.bean.BGVoucherBean;

public class FinishFragment extends BaseFragment {

    private TextView finishButton = null;
    private TextView titleText = null;
    private TextView descText = null;
    private TextView amountText = null;
    private BGVoucherBean voucher = null;

    public void setVoucher(BGVoucherBean voucher) {
        this.voucher = voucher;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup contaner, Bundle savedInstanceState) {
        // A voucher restored from saved state replaces the one set in code, so the screen can
        // rebuild after recreation.
        if (savedInstanceState != null) {
            voucher = (BGVoucherBean) savedInstanceState.getSerializable("voucher");
        }
        View view = inflater.inflate(R.layout.fragment_auth_finish, null);

        titleText = (TextView) view.findViewById(R.id.tv_title);
        descText = (TextView) view.findViewById(R.id.tv_desc);
        amountText = (TextView) view.findViewById(R.id.tv_amount);

        finishButton = (TextView) view.findViewById(R.id.tv_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer flag is set on the existing main activity instance before that
                // activity is started again.
                BGMainActivity.getInstance().setOpenDrawerOnResume(true);
                BGMainActivity.start(getActivity());
            }
        });

        // voucher must be non-null here, or getTitle throws NullPointerException.
        titleText.setText(voucher.getTitle());
        descText.setText(voucher.getDesc());
        // Amount is in hundredths: 500 shows "5" and 550 shows "5.5".
        if (voucher.getAmount() % 100 == 0) {
            amountText.setText(voucher.getAmount() / 100 + "");
        } else {
            amountText.setText(voucher.getAmount() / 100f + "");
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("voucher", voucher);
    }
}
