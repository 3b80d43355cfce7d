// Stand-in for the Weibo SDK auth listener.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    /** Auth completed. */
    void onComplete(Bundle values);

    /** Auth failed. */
    void onWeiboException(WeiboException exception);

    /** Auth cancelled. */
    void onCancel();
}
