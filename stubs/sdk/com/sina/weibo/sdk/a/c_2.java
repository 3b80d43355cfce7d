// Stand-in for the Weibo SDK auth listener (obfuscated name c_2, called so by the app).
package com.sina.weibo.sdk.a;

import android.os.Bundle;

import com.sina.weibo.sdk.c.b_2;

public interface c_2 {
    /** Auth completed. */
    void a(Bundle values);

    /** Auth failed. */
    void a(b_2 exception);

    /** Auth cancelled. */
    void a();
}
