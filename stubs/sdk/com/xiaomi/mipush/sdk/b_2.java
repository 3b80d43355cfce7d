// Stand-in for the Xiaomi push logger holder (obfuscated name b_2, called so by the app).
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.a.a.c.a_2;

public class b_2 {
    private static a_2 logger;

    /** Sets the logger the push client writes to. */
    public static void a(Context context, a_2 newLogger) {
        logger = newLogger;
    }

    static void log(String content) {
        if (logger != null) {
            logger.a(content);
        }
    }
}
