// Stand-in for the Weibo SDK OAuth2 access token (obfuscated name b_2, called so by the app).
package com.sina.weibo.sdk.a;

import android.os.Bundle;

public class b_2 {
    private final String token;

    private b_2(String token) {
        this.token = token;
    }

    /** Reads the token from an auth result bundle. */
    public static b_2 a(Bundle bundle) {
        return new b_2(bundle == null ? "" : bundle.getString("access_token", ""));
    }

    /** The access token text. */
    public String a() {
        return token;
    }
}
