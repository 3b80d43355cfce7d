/*
 * Process-wide tracker of the bike-use state. requestState asks the server; onMapResult then
 * stores state and info from the reply's numeric "type", starts or stops the polling timer and the
 * reservation countdown, broadcasts upload start or stop app-wide, and announces
 * "com.jallelor.bluegogo.businessservice.usestate" locally. The poll timer and the countdown both
 * call requestState again. As a BroadcastReceiver, it re-queries on the foreground action and
 * stops polling on the background action.
 */
package com.jallelor.bluegogo.libcommon.business.usestate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;

import com.jallelor.bluegogo.libcommon.CommonApplication;
import com.jallelor.bluegogo.libcommon.billing.BillingReceiver;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.bean.BGOrderBean;
import com.jallelor.bluegogo.libcommon.bean.BGReserveBean;
import com.jallelor.bluegogo.libcommon.bean.BGUseBikeBean;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.google.gson.Gson;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class UseStateReceiver extends BroadcastReceiver {

    private static UseStateReceiver instance = null;

    private Context context = null;

    /**
     * -1 until a reply arrives. After that it holds 0, 1, 2, 3 or 6, or whatever setState was
     * given.
     */
    private int state = -1;

    /**
     * Its type follows state: BGReserveBean after type 1, BGUseBikeBean after 3 and BGOrderBean
     * after 6. Types 0 and 2 leave the previous value in place.
     */
    private BGBaseBean info = null;

    /**
     * Null whenever polling is off. startRefreshTimer does nothing while it is set.
     */
    private Timer refreshTimer = null;

    private CountDownTimer countdown = null;

    private UseStateReceiver(Context context) {
        this.context = context;
        // The first server query is sent as soon as initialize creates the instance.
        requestState();
    }

    public static synchronized UseStateReceiver getInstance() {
        if (instance == null) {
            throw new IllegalStateException(UseStateReceiver.class.getName()
                    + " is not initialized, call initialize(..) method first.");
        }
        return instance;
    }

    public synchronized static void initialize(Context context) {
        if (instance == null) {
            instance = new UseStateReceiver(context);
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * deadline is a duration in milliseconds, not a timestamp. If a countdown is already running
     * the call is ignored, so callers must cancelCountdown first, as type 1 does. A non-positive
     * duration makes CountDownTimer finish at once, which re-queries state straight away.
     */
    public void startCountdown(long deadline) {
        if (countdown == null) {
            countdown = new CountDownTimer(deadline, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    requestState();
                }

            };
            countdown.start();
        }
    }

    public void setInfo(BGBaseBean bean) {
        info = bean;
    }

    public void requestState() {
        UseStateRequest request = new UseStateRequest();
        request.setCallback(new ApiCallback() {

            @Override
            public void onMapResult(Map<String, ?> result) {
                // Gson places JSON numbers into an Object map as Double, so any Number is accepted
                // and intValue truncates it, for example 3.0 becomes 3. A reply without a numeric
                // type changes nothing.
                if (result.containsKey("type") && result.get("type") instanceof Number) {
                    Intent intent = null;
                    switch (((Number) result.get("type")).intValue()) {
                        case 0: // 无
                            state = 0;
                            intent = new Intent("com.jallelor.bluegogo.businessservice.usestate");
                            stopRefreshTimer();
                            sendUploadStop();
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            break;
                        case 1: // 预约
                            state = 1;
                            intent = new Intent("com.jallelor.bluegogo.businessservice.usestate");
                            stopRefreshTimer();
                            sendUploadStop();
                            // When info is missing, state changes silently and no usestate
                            // broadcast is sent.
                            if (result.containsKey("info") && result.get("info") != null) {
                                Gson gson = new Gson();
                                info = gson.fromJson(gson.toJson(result.get("info")), BGReserveBean.class);
                                cancelCountdown();
                                // The deadline is in seconds. It is widened to long before
                                // multiplying so large values cannot overflow int. Example: a
                                // deadline 600 seconds past the current time gives 600000 ms.
                                long countdownDuration = ((long) ((BGReserveBean) info).getDeadline() * 1000L) - System.currentTimeMillis();
                                startCountdown(countdownDuration);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                            break;
                        case 2:
                            state = 2;
                            intent = new Intent("com.jallelor.bluegogo.businessservice.usestate");
                            // The same polling as type 3 runs, but uploads are told to stop.
                            startRefreshTimer();
                            sendUploadStop();
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            break;
                        case 3: // 骑行
                            state = 3;
                            intent = new Intent("com.jallelor.bluegogo.businessservice.usestate");
                            startRefreshTimer();
                            sendUploadStart();
                            if (result.containsKey("info") && result.get("info") != null) {
                                Gson gson = new Gson();
                                info = gson.fromJson(gson.toJson(result.get("info")), BGUseBikeBean.class);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                            break;
                        case 6:
                            state = 6;
                            intent = new Intent("com.jallelor.bluegogo.businessservice.usestate");
                            stopRefreshTimer();
                            sendUploadStop();
                            if (result.containsKey("info") && result.get("info") != null) {
                                Gson gson = new Gson();
                                info = gson.fromJson(gson.toJson(result.get("info")), BGOrderBean.class);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                            break;
                        // Unknown types leave state, info and the timers untouched and send no
                        // broadcast.
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                // A failure keeps the current state but still broadcasts, so listeners can re-read
                // getState and getInfo.
                Intent intent = new Intent("com.jallelor.bluegogo.businessservice.usestate");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

        });
        ApiRequest.request(request);
    }

    public void startRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            // The config entry must hold a numeric string of seconds, otherwise parseLong throws.
            // Example: "30" gives 30000 ms, used both as the first delay and as the period.
            long interval = Long.parseLong((String) (BillingReceiver.getInstance()
                    .getConfigMap("refreshRidingStatusInterval")).get("value"));
            interval = interval * 1000;
            refreshTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Runs on the Timer's own background thread, not the main thread.
                    requestState();
                }

            }, interval, interval);
        }
    }

    public void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            // A cancelled java.util.Timer cannot be scheduled again, so the field is cleared and
            // the next start creates a new Timer.
            refreshTimer = null;
        }
    }

    public void cancelCountdown() {
        if (countdown != null) {
            countdown.cancel();
            countdown = null;
        }
    }

    public int getState() {
        return state;
    }

    public BGBaseBean getInfo() {
        return info;
    }

    public void sendUploadStart() {
        Intent intent = new Intent("com.jallelor.bluegogo.usebike.upload.start");
        // Uses the application's global sendBroadcast rather than LocalBroadcastManager, so
        // receivers outside this class's local bus also get it.
        CommonApplication.getInstance().sendBroadcast(intent);
    }

    public void sendUploadStop() {
        Intent intent = new Intent("com.jallelor.bluegogo.usebike.upload.stop");
        CommonApplication.getInstance().sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.jallelor.bluegogo.application.foreground")) {
            requestState();
        } else if (intent.getAction().equals("com.jallelor.bluegogo.application.background")) {
            // Going to the background stops only the polling. A running reservation countdown
            // keeps going.
            stopRefreshTimer();
        }
    }

}
