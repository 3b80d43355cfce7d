package com.jallelor.bluegogo;

import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.jallelor.bluegogo.libcommon.CommonApplication;
import com.jallelor.bluegogo.libcommon.ConfigKeys;
import com.jallelor.bluegogo.libcommon.billing.BillingReceiver;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver;

/**
 * The core part of ApplicationCn.initApp (managers and their receivers), for tests of the request
 * stack until ApplicationCn itself is in the build.
 */
public class CoreTestApp extends CommonApplication {

    @Override
    protected void initApp() {
        ConfigKeys.addKeysForType(0);
        UserInfoManager.initialize(this);
        BillingReceiver.initialize(this);
        UseStateReceiver.initialize(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(BillingReceiver.getInstance(), new IntentFilter("com.jallelor.bluegogo.application.background"));
    }
}
