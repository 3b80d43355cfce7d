/*
 * Closes any number of streams, skipping nulls and swallowing close errors so one failure doesn't
 * stop the rest from closing.
 */
package com.jallelor.bluegogo.libcommon.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams, ignoring nulls and errors on close.
 */
public class IoUtils {

    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
