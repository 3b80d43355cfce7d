/*
 * Counts started activities to tell foreground from background: the first start sets isForeground
 * and broadcasts foreground, and the last stop clears it and broadcasts background. instance is
 * set before initApp, so the set-up can already call getInstance.
 */
package com.jallelor.bluegogo.libcommon;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The application singleton the app's classes reach through getInstance(). It tells whether one of
 * the app's activities is in the foreground, sends the local broadcasts
 * "com.jallelor.bluegogo.application.foreground" and "...background" when that changes, and leaves
 * the app's own set-up to initApp().
 */
public abstract class CommonApplication extends Application {

    private static CommonApplication instance;

    public static boolean isForeground = false;

    /**
     * Started minus stopped activities of this process. Only the lifecycle callbacks below change
     * it, and they run on the main thread.
     */
    private int startedActivities = 0;

    public static CommonApplication getInstance() {
        return instance;
    }

    public static Typeface getTypeface() {
        return Typeface.DEFAULT;
    }

    protected abstract void initApp();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initApp();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment compares the old count, so only the step from 0 to 1 counts.
                // When one activity opens another, the new one starts before the old one stops, so
                // the count goes 1, 2, 1 and no background broadcast is sent.
                if (startedActivities++ == 0) {
                    isForeground = true;
                    LocalBroadcastManager.getInstance(instance).sendBroadcast(new Intent("com.jallelor.bluegogo.application.foreground"));
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The pre-decrement compares the new count, so only the drop from 1 to 0 signals
                // background.
                if (--startedActivities == 0) {
                    isForeground = false;
                    LocalBroadcastManager.getInstance(instance).sendBroadcast(new Intent("com.jallelor.bluegogo.application.background"));
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
