/*
 * Shows toasts with the application context from any thread, posting to the main looper when
 * called from another thread.
 */
package com.jallelor.bluegogo.libcommon.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jallelor.bluegogo.libcommon.CommonApplication;

/**
 * Shows toasts on the application context; a call from another thread is posted to the main thread.
 */
public class ToastUtils {

    /**
     * Bound to the main looper when the class loads, so posted toasts run on the UI thread
     * whichever thread loaded the class.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(int resId) {
        show(CommonApplication.getInstance().getText(resId));
    }

    public static void show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence text, final int duration) {
        // Comparing loopers picks direct display on the main thread and a post to the main handler
        // otherwise.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(CommonApplication.getInstance(), text, duration).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CommonApplication.getInstance(), text, duration).show();
                }
            });
        }
    }
}
