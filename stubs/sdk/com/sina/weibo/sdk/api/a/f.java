// Stand-in for the Weibo SDK multi-message share request (obfuscated name f, called so by the app).
package com.sina.weibo.sdk.api.a;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class f {
    /** Transaction id. */
    public String a;
    /** The message to share. */
    public WeiboMultiMessage c;
}
