/*
 * Sets up the process-wide application object. onCreate stores the instance in a, runs initSdks,
 * calls c.a(this), starts TCAgent, subscribes itself to BGPushBroadcastReceiver and installs a
 * lifecycle callback. initSdks pairs objects with IntentFilters for app-wide action strings, and
 * sendForegroundBroadcast and sendBackgroundBroadcast send those same actions. Push events come
 * back through a(HashMap), which picks an action from the "interface" value.
 */
package com.jallelor.bluegogo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.g;

import com.jallelor.bluegogo.activity.BGUserWalletVoucherActivity;
import com.jallelor.bluegogo.activity.dialog.BGUserFreezeDialogActivity;
import com.jallelor.bluegogo.businessservice.push.BGPushBroadcastReceiver;
import com.facebook.drawee.a.a.c;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;

public class ApplicationMy extends Application implements com.jallelor.bluegogo.businessservice.push.a_2 {
    // 当前应用实例
    public static ApplicationMy a;
    static boolean isAppRunning = false;
    public static boolean b = false;

    /**
     * Returns the instance stored in onCreate; it is null before onCreate runs, so callers such as
     * BGBillingModelBean depend on the application having started.
     */
    public static ApplicationMy a() {
        return a;
    }

    /**
     * Constant true, so the guarded registration in initSdks always runs.
     */
    private boolean isPushEnabled() {
        return true;
    }

    private void initSdks() {
        f.a(this);
        com.jallelor.bluegogo.businessservice.e.a_2.a(this);
        com.jallelor.bluegogo.businessservice.b.a_2.a(this);
        // The foreground action is paired only with the e.a_2 object, while the background action
        // is paired with both the e.a_2 and b.a_2 objects.
        g.a(this).a(com.jallelor.bluegogo.businessservice.e.a_2.a(), new IntentFilter("com.jallelor.bluegogo.application.foreground"));
        g.a(this).a(com.jallelor.bluegogo.businessservice.e.a_2.a(), new IntentFilter("com.jallelor.bluegogo.application.background"));
        g.a(this).a(com.jallelor.bluegogo.businessservice.b.a_2.a(), new IntentFilter("com.jallelor.bluegogo.application.background"));
        d bluegogoAppCallback = new d();
        // One d instance is paired with both the login-success and logout actions.
        g.a(this).a(bluegogoAppCallback, new IntentFilter("com.jallelor.bluegogo.loginsuccess"));
        g.a(this).a(bluegogoAppCallback, new IntentFilter("com.jallelor.bluegogo.logout"));
        if (isPushEnabled()) {
            com.xiaomi.mipush.sdk.d.a(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }
        // The logger is set whether or not the registration above ran.
        com.xiaomi.mipush.sdk.Logger.setLogger(this, new b_2(ApplicationMy.this));
    }

    /**
     * The action string must stay identical to the filter built in initSdks, or nothing paired
     * there matches it.
     */
    final void sendForegroundBroadcast() {
        Intent intent = new Intent("com.jallelor.bluegogo.application.foreground");
        g.a(ApplicationMy.this).a(intent);
    }

    final void sendBackgroundBroadcast() {
        Intent intent = new Intent("com.jallelor.bluegogo.application.background");
        g.a(ApplicationMy.this).a(intent);
    }

    @Override
    public void a(HashMap<String, Long> dic) {
        switch (dic.get("interface").intValue()) {
            case 5:
            case 1:
            case 3:
                com.jallelor.bluegogo.businessservice.e.a_2.a().b();
                break;
            case 8:
                BGUserWalletVoucherActivity.a(a(), Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case 9:
                BGUserFreezeDialogActivity.a(a(), Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
        }
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored before any setup below, so code reached from initSdks or later can already get
        // this instance through a().
        a = this;

        initSdks();
        c.a(this);

        TCAgent.LOG_ON = true;
        TCAgent.init(this, "", "");
        TCAgent.setReportUncaughtExceptions(true);
        BGPushBroadcastReceiver.addListener(this, 1023);
        registerActivityLifecycleCallbacks(new c_2(this));
    }
}
