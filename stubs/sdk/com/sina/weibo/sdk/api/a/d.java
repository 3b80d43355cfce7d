// Stand-in for the Weibo SDK share API (obfuscated name d, called so by the app): no Weibo app is on this machine.
package com.sina.weibo.sdk.api.a;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.a.a_2;
import com.sina.weibo.sdk.a.c_2;

public class d {
    d(Context context, String appKey) {
    }

    /** Registers the app with the Weibo app; false, as it is not installed. */
    public boolean a() {
        return false;
    }

    /** Sends a share request; false: the Weibo app is not installed, so nothing is sent. */
    public boolean a(Activity activity, f request, a_2 authInfo, String token, c_2 listener) {
        return false;
    }
}
