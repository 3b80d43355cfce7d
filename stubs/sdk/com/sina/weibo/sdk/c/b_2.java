// Stand-in for the Weibo SDK exception (obfuscated name b_2, called so by the app).
package com.sina.weibo.sdk.c;

public class b_2 extends RuntimeException {
}
