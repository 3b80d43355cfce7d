// Stand-in for the Weibo SDK multi-message share request.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
    /** Transaction id. */
    public String transaction;
    /** The message to share. */
    public WeiboMultiMessage multiMessage;
}
