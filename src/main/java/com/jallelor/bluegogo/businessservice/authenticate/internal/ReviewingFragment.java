/*
 * Shows a static waiting screen for a submitted verification. It holds no state and no listeners,
 * and BGAuthActivity switches to it after result 1 on code 1.
 */
package com.jallelor.bluegogo.businessservice.authenticate.internal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.base.BaseFragment;

public class ReviewingFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup contaner, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_reviewing, null);
    }
}
