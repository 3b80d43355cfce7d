// Stand-in for the Weibo SDK share API factory.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {
    /** Creates the share API for an app key. */
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI(context, appKey);
    }
}
