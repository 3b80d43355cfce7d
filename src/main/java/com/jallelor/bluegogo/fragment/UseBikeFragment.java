/*
 * Keeps the latest ride bean and binds it into the panel's views, either at once when the views
 * exist or later in onCreateView. An unlock code goes to a dialog activity; when the fragment has
 * no activity, showing it waits until onResume.
 */
package com.jallelor.bluegogo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.dialog.BGUnlockCodeDialogActivity;
import com.jallelor.bluegogo.base.BaseFragment;
import com.jallelor.bluegogo.libcommon.bean.BGUseBikeBean;

import java.math.BigDecimal;

/**
 * Panel of the ride in progress: bike number, riding time, cost, the server's alert and, for a
 * simple bike, its unlock code. Both show methods may be called before the view exists; the
 * values are kept and shown once it does.
 */
public class UseBikeFragment extends BaseFragment {

    private TextView noText;
    private TextView useTimeText;
    private TextView costText;
    private TextView alertText;
    private LinearLayout unlockCodeLayout;
    private TextView unlockCodeText;

    private BGUseBikeBean useBike;
    private String pendingUnlockCode;

    public void showUseBike(BGUseBikeBean bean) {
        useBike = bean;
        // noText stands in for all the views: it is set only in onCreateView, together with the
        // others.
        if (noText != null) {
            bindUseBike();
        }
    }

    public void showUnlockCode(String code) {
        // Without an activity, the code is held, shown by the next onResume and then cleared so it
        // shows once. A later code replaces one not yet shown.
        if (getActivity() != null) {
            BGUnlockCodeDialogActivity.start(getActivity(), code);
        } else {
            pendingUnlockCode = code;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_usebike, null);
        noText = (TextView) view.findViewById(R.id.tv_no);
        useTimeText = (TextView) view.findViewById(R.id.tv_use_time);
        costText = (TextView) view.findViewById(R.id.tv_cost);
        alertText = (TextView) view.findViewById(R.id.tv_alert);
        unlockCodeLayout = (LinearLayout) view.findViewById(R.id.ll_unlock_code);
        unlockCodeText = (TextView) view.findViewById(R.id.tv_unlock_code);
        // Binds a bean that arrived before the view was created.
        if (useBike != null) {
            bindUseBike();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingUnlockCode != null) {
            BGUnlockCodeDialogActivity.start(getActivity(), pendingUnlockCode);
            pendingUnlockCode = null;
        }
    }

    private void bindUseBike() {
        noText.setText("NO." + useBike.getBike().getNo());
        // useTime is in seconds; a started minute counts as a whole one.
        int useTime = useBike.getUseTime();
        // For example, 61 s gives 1 + 1 = 2 minutes, and 120 s gives exactly 2.
        useTimeText.setText(String.valueOf(useTime % 60 == 0 ? useTime / 60 : useTime / 60 + 1));
        // cost is in cents.
        costText.setText(new BigDecimal(useBike.getCost()).divide(new BigDecimal("100")).setScale(2).toString());
        if (TextUtils.isEmpty(useBike.getAlert())) {
            // A null or empty alert hides the line entirely (GONE), so it takes no space.
            alertText.setVisibility(View.GONE);
        } else {
            alertText.setVisibility(View.VISIBLE);
            alertText.setText(useBike.getAlert());
        }
        // The code row shows only when the bike's type is not 0 and its code is non-empty.
        // Otherwise it is hidden, which also clears a code shown for an earlier bean.
        if (useBike.getBike().getType() != 0 && !TextUtils.isEmpty(useBike.getBike().getUnlockCode())) {
            unlockCodeLayout.setVisibility(View.VISIBLE);
            unlockCodeText.setText(useBike.getBike().getUnlockCode());
        } else {
            unlockCodeLayout.setVisibility(View.GONE);
        }
    }
}
