/*
 * Turns two custom broadcast actions into commands for the location upload service: the start
 * action starts it, the stop action stops it, and any other action is ignored.
 */
package com.jallelor.bluegogo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jallelor.bluegogo.service.BGUploadService;

public class BGUploadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.jallelor.bluegogo.usebike.upload.start")) {
            Intent i = new Intent(context, BGUploadService.class);
            context.startService(i);
        } else if (intent.getAction().equals("com.jallelor.bluegogo.usebike.upload.stop")) {
            Intent i = new Intent(context, BGUploadService.class);
            context.stopService(i);
        }
    }
}
