// Stand-in for the Weibo SDK share API factory (obfuscated name j, called so by the app).
package com.sina.weibo.sdk.api.a;

import android.content.Context;

public class j {
    /** Creates the share API for an app key. */
    public static d a(Context context, String appKey) {
        return new d(context, appKey);
    }
}
