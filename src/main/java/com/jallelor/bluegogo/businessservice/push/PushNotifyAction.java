/*
 * Carries a push's goBackHome flag, data map and interface type through the confirm dialog.
 * Pressing confirm then replays BGPushBroadcastReceiver.notifyResult with the same values.
 */
package com.jallelor.bluegogo.businessservice.push;

import java.util.HashMap;

import com.jallelor.bluegogo.libcommon.activity.dialog.SerializableConfirmListener;

class PushNotifyAction extends SerializableConfirmListener {

    HashMap<String, Long> data;
    Boolean goBackHome;
    int interfaceType;

    public PushNotifyAction(Boolean goBackHome, HashMap<String, Long> data, int interfaceType) {
        this.goBackHome = goBackHome;
        this.data = data;
        this.interfaceType = interfaceType;
    }

    @Override
    public void onConfirm() {
        BGPushBroadcastReceiver.notifyResult(goBackHome, data, interfaceType);
    }

}
