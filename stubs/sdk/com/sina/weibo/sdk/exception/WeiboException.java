// Stand-in for the Weibo SDK exception.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
