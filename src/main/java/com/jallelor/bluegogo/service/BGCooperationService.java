/*
 * Handles scan requests passed in a start intent: onStartCommand checks the extras, extracts a
 * bike number from the decoded URL, records an analytics event, and opens the main activity
 * according to the shared use state. When that state is still unknown, the private receiver waits
 * for the use-state broadcast and finishes the request with the same state checks. bikeNo and
 * channel carry the request between the two paths.
 */
package com.jallelor.bluegogo.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.activity.BGMainActivity;

import java.net.URLDecoder;
import java.util.HashMap;

public class BGCooperationService extends Service {

    private String bikeNo;
    private String channel;

    private UseStateReceiver useStateReceiver = new UseStateReceiver();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both the method and channel extras must be non-empty, otherwise nothing happens; only
        // the "scan" method is acted on.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("method"))
                && !TextUtils.isEmpty(intent.getStringExtra("channel"))) {
            switch (intent.getStringExtra("method")) {
                case "scan":
                    if (!TextUtils.isEmpty(intent.getStringExtra("data_url"))) {
                        try {
                            // Decoding comes first, so the prefix check sees the decoded URL; a
                            // malformed escape throws and lands in the catch below, which shows
                            // the same prompt as a wrong URL.
                            String url = URLDecoder.decode(intent.getStringExtra("data_url"), "UTF-8");
                            if ((url.startsWith("https://www.bikeshare.example/") || url.startsWith("http://www.bikeshare.example/")) && url.contains("no=")) {
                                // the bike number is the 9 characters after "no="
                                bikeNo = url.substring(url.indexOf("no=") + 3, url.indexOf("no=") + 12);
                                channel = intent.getStringExtra("channel");

                                HashMap<String, String> map = new HashMap<>();
                                map.put("channel", channel);
                                EventTracker.trackEvent("第三方跳转解锁", "跳转成功", map);

                                // State -1 defers to the broadcast; states 0, 1, 2 and 6 open the
                                // unlock screen with the bike number, state 3 opens the main
                                // activity without it, and any other state does nothing.
                                if (com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver.getInstance().getState() == -1) {
                                    // use state not known yet, wait for its broadcast
                                    LocalBroadcastManager.getInstance(this).registerReceiver(useStateReceiver, new IntentFilter("com.jallelor.bluegogo.businessservice.usestate"));
                                } else if (com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver.getInstance().getState() == 0 || com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver.getInstance().getState() == 1
                                        || com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver.getInstance().getState() == 2 || com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver.getInstance().getState() == 6) {
                                    BGMainActivity.startForUnlock(this, bikeNo, channel);
                                } else if (com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver.getInstance().getState() == 3) {
                                    BGMainActivity.startWithFlags(this, Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                            } else {
                                Toast.makeText(this, "请扫描小蓝单车二维码", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(this, "请扫描小蓝单车二维码", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Ignores the broadcast's contents and reads the state from the shared singleton, using the
     * bikeNo and channel saved by onStartCommand.
     */
    private class UseStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver.getInstance().getState() == 0 || com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver.getInstance().getState() == 1
                    || com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver.getInstance().getState() == 2 || com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver.getInstance().getState() == 6) {
                BGMainActivity.startForUnlock(BGCooperationService.this, bikeNo, channel);
            } else if (com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver.getInstance().getState() == 3) {
                BGMainActivity.startWithFlags(BGCooperationService.this, Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Unregistering after the first broadcast makes the deferred request run at most once
            // per registration.
            LocalBroadcastManager.getInstance(BGCooperationService.this).unregisterReceiver(useStateReceiver);
        }
    }
}
