/*
 * Shows the last page of the mobile change. Its done button goes through the activity's back
 * handling rather than closing anything itself. handleBackPressed, called by whatever handles back
 * for this page, asks UserInfoManager to refresh the user info.
 */
package com.jallelor.bluegogo.module.user.changemobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.base.BaseFragment;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;

/**
 * 更换手机号完成：离开时重新获取用户信息，使新号码生效
 */
public class ChangeSuccessFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_success, container, false);
        view.findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses onBackPressed so that done and the system back key take the same path out.
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    public void handleBackPressed() {
        UserInfoManager.getInstance().refresh();
    }
}
