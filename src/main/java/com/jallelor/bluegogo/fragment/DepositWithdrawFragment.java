package com.jallelor.bluegogo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.base.BaseFragment;

public class DepositWithdrawFragment extends BaseFragment{

    /**
     * Asked to fill the page once its views exist: the deposit screen shows the withdraw tip, the
     * privilege card screen the reward claimed. Each host implements the one it needs.
     */
    public interface OnDepositWithdrawListener {
        default void showWithdrawTip() {
        }

        default void showRewardSuccess() {
        }
    }

    private OnDepositWithdrawListener listener;
    private TextView statusView;
    private TextView tipView;

    public void setListener(OnDepositWithdrawListener listener) {
        this.listener = listener;
    }

    public void setTip(String status, String tip) {
        statusView.setText(status);
        tipView.setText(tip);
    }

    public void setContent(String title, String content) {
        setTip(title, content);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_deposit_withdraw, null);
        statusView = (TextView) v.findViewById(R.id.tv_status);
        tipView = (TextView) v.findViewById(R.id.tv_tip);
        if (listener != null) {
            listener.showWithdrawTip();
            listener.showRewardSuccess();
        }
        return v;
    }
}
