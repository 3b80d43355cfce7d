package com.jallelor.bluegogo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.base.BaseFragment;

public class DepositWithdrawFragment extends BaseFragment{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_deposit_withdraw, null);

        return v;
    }
}
