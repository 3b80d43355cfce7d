// Stand-in for the Xiaomi push logger interface (obfuscated name a_2, called so by the app).
package com.xiaomi.a.a.c;

public interface a_2 {
    void a(String content);

    void a(String content, Throwable t);
}
