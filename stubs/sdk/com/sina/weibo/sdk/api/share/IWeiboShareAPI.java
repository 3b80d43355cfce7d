// Stand-in for the Weibo SDK share API: no Weibo app is on this machine.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class IWeiboShareAPI {
    IWeiboShareAPI(Context context, String appKey) {
    }

    /** Registers the app with the Weibo app; false, as it is not installed. */
    public boolean registerApp() {
        return false;
    }

    /** Sends a share request; false: the Weibo app is not installed, so nothing is sent. */
    public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
        return false;
    }
}
