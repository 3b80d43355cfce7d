// Stand-in for the Weibo SDK auth info (obfuscated name a_2, called so by the app).
package com.sina.weibo.sdk.a;

import android.content.Context;

public class a_2 {
    public a_2(Context context, String appKey, String redirectUrl, String scope) {
    }
}
