/*
 * Sets up the application process at start. initApp fixes the network configuration and
 * initializes the user, billing and use-state singletons. It then wires those singletons and a
 * private receiver to local broadcasts for foreground, background, login, logout and freeze
 * events. It registers the push client and adds itself as a push listener, so push payloads reach
 * onPushResult, which either refreshes the use state or opens a wallet or freeze screen. The
 * receivers share state through static singletons and static flags on the main activity, which the
 * logout branch resets before relaunching that activity.
 */
package com.jallelor.bluegogo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.activity.BGUserWalletVoucherActivity;
import com.jallelor.bluegogo.activity.dialog.BGUserFreezeDialogActivity;
import com.jallelor.bluegogo.businessservice.login.LoginPresenter;
import com.jallelor.bluegogo.businessservice.push.BGPushBroadcastReceiver;
import com.jallelor.bluegogo.libcommon.CommonApplication;
import com.jallelor.bluegogo.libcommon.ConfigKeys;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.billing.BillingReceiver;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver;
import com.jallelor.bluegogo.libcommon.utils.AppLogger;
import com.jallelor.bluegogo.libcommon.utils.PrefsUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tendcloud.tenddata.TCAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;

public class ApplicationCn extends CommonApplication implements BGPushBroadcastReceiver.PushListener {

    @Override
    protected void initApp() {
        ConfigKeys.addKeysForType(0);
        // Runs first, so NetConfig already holds its final values when the managers below are
        // created.
        isMainProcess();
        // The three singletons are initialized here, before getInstance is called on them below to
        // register their receivers.
        UserInfoManager.initialize(this);
        BillingReceiver.initialize(this);
        UseStateReceiver.initialize(this);
        // UseStateReceiver listens to both foreground and background broadcasts, while
        // BillingReceiver listens only to background. All of them go through
        // LocalBroadcastManager, so only senders inside this process reach them.
        LocalBroadcastManager.getInstance(this).registerReceiver(UseStateReceiver.getInstance(), new IntentFilter("com.jallelor.bluegogo.application.foreground"));
        LocalBroadcastManager.getInstance(this).registerReceiver(UseStateReceiver.getInstance(), new IntentFilter("com.jallelor.bluegogo.application.background"));
        LocalBroadcastManager.getInstance(this).registerReceiver(BillingReceiver.getInstance(), new IntentFilter("com.jallelor.bluegogo.application.background"));
        // One receiver instance serves three actions, and onReceive branches on the action string.
        AppEventReceiver appEventReceiver = new AppEventReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(appEventReceiver, new IntentFilter("com.jallelor.bluegogo.loginsuccess"));
        LocalBroadcastManager.getInstance(this).registerReceiver(appEventReceiver, new IntentFilter("com.jallelor.bluegogo.logout"));
        LocalBroadcastManager.getInstance(this).registerReceiver(appEventReceiver, new IntentFilter("com.jallelor.bluegogo.user.freeze"));
        MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        // Both log bodies are empty, so any message the push SDK writes through this logger is
        // dropped.
        com.xiaomi.mipush.sdk.Logger.setLogger(this, new com.xiaomi.channel.commonutils.logger.LoggerInterface() {
            @Override
            public void log(String s) {

            }

            @Override
            public void log(String s, Throwable throwable) {

            }
        });
        // Push payloads come back to this application through onPushResult.
        BGPushBroadcastReceiver.addListener(this, 1023);
        // Analytics starts with its log switch on and with reporting of uncaught exceptions
        // enabled.
        TCAgent.LOG_ON = true;
        TCAgent.init(this, "", "");
        TCAgent.setReportUncaughtExceptions(true);
        // The image pipeline is initialized here, inside application setup, before any activity
        // can inflate views that load images through it.
        Fresco.initialize(this);
    }

    /**
     * Writes the release defaults into NetConfig's static fields and then logs the four resulting
     * values. The log labels show the mapping: clientId holds the MQTT URI, clientSecret the HTTP
     * base URL, and clientVersion the project path.
     */
    private void isMainProcess() {

        NetConfig.encrypted = true;
        NetConfig.IS_DEBUG = false;
        NetConfig.IS_TEST = false;
        NetConfig.clientId = "tcp://mqtt.service.example:1883";
        NetConfig.clientSecret = "https://api.service.example";
        NetConfig.clientVersion = "/action";

        // Constant comparison, so the stored overrides below are not applied in this build
        if ("pp".equals("defaultFlavor")) {
            // Each stored preference falls back to the value assigned just above, so a missing key
            // leaves that default in place.
            NetConfig.encrypted = PrefsUtil.getBoolean(this, "IS_ENCRYPT", NetConfig.encrypted);
            NetConfig.clientSecret = PrefsUtil.getString(this, "HTTP_URL", NetConfig.clientSecret);
            NetConfig.clientVersion = PrefsUtil.getString(this, "HTTP_PROJECT_NAME", NetConfig.clientVersion);
            NetConfig.clientId = PrefsUtil.getString(this, "MQTT_URI", NetConfig.clientId);
        }
        AppLogger.log(NetConfig.class.getName(), "IS_ENCRYPT: " + NetConfig.encrypted);
        AppLogger.log(NetConfig.class.getName(), "HTTP_URL: " + NetConfig.clientSecret);
        AppLogger.log(NetConfig.class.getName(), "HTTP_PROJECT_NAME: " + NetConfig.clientVersion);
        AppLogger.log(NetConfig.class.getName(), "MQTT_URI: " + NetConfig.clientId);
    }

    /**
     * Static nested receiver, so it holds no reference to the application object and reaches it
     * through ApplicationCn.getInstance().
     */
    private static final class AppEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On login it registers the account with push, asks for the current use state and sets
            // the main activity's end-use flag.
            if (intent.getAction().equals("com.jallelor.bluegogo.loginsuccess")) {
                BGPushBroadcastReceiver.login();
                UseStateReceiver.getInstance().requestState();
                BGMainActivity.setEndUseRequested(true);
            } else if (intent.getAction().equals("com.jallelor.bluegogo.logout")) {
                // The push logout runs only when the broadcast carries a non-empty account extra.
                if (!TextUtils.isEmpty(intent.getStringExtra("account")))
                    BGPushBroadcastReceiver.logout(intent.getStringExtra("account"));
                // Uses the live main activity instance: its layout is reset to state -1, flags
                // make it open the drawer on resume, and then it is started again.
                BGMainActivity.getInstance().applyStateLayout(-1);
                BGMainActivity.setOpenDrawerOnResume(true);
                BGMainActivity.setEndUseRequested(true);
                // FLAG_ACTIVITY_NEW_TASK is required because the starting context is the
                // application, not an activity.
                BGMainActivity.startWithFlags(ApplicationCn.getInstance(), Intent.FLAG_ACTIVITY_NEW_TASK);
                UseStateReceiver.getInstance().requestState();
                if (intent.getBooleanExtra("token_timeout", false)) {
                    // Posting with zero delay queues the login dialog on the main thread, so it
                    // runs after onReceive returns rather than inside it.
                    BGMainActivity.getInstance().findViewById(R.id.drawer_layout).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoginPresenter.getInstance().launchDialog(BGMainActivity.getInstance());
                        }
                    }, 0L);
                }
            } else if (intent.getAction().equals("com.jallelor.bluegogo.user.freeze")) {
                // Freeze events relaunch the main activity with the "SHOW_FREEZE_WINDOW" window
                // argument in a new task.
                BGMainActivity.startWithWindowAndFlags(ApplicationCn.getInstance(), "SHOW_FREEZE_WINDOW", Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
    }

    /**
     * The Long stored under "interface" selects the action. Codes 1, 3 and 5 each re-query the use
     * state, 8 opens the wallet voucher screen and 9 the freeze dialog. Any other code is ignored,
     * and screens start in a new task because the context is the application.
     */
    @Override
    public void onPushResult(HashMap<String, Long> hashMap) {
        switch (hashMap.get("interface").intValue()) {
            case 1:
                UseStateReceiver.getInstance().requestState();
                break;
            case 3:
                UseStateReceiver.getInstance().requestState();
                break;
            case 5:
                UseStateReceiver.getInstance().requestState();
                break;
            case 8:
                BGUserWalletVoucherActivity.startWithFlags(ApplicationCn.this, Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case 9:
                //  冻结
                BGUserFreezeDialogActivity.start(ApplicationCn.this, Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            default:
                break;
        }
    }
}
