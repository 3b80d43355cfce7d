// Stand-in for the Weibo SDK OAuth2 access token.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private final String token;

    private Oauth2AccessToken(String token) {
        this.token = token;
    }

    /** Reads the token from an auth result bundle. */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        return new Oauth2AccessToken(bundle == null ? "" : bundle.getString("access_token", ""));
    }

    /** The access token text. */
    public String getToken() {
        return token;
    }
}
