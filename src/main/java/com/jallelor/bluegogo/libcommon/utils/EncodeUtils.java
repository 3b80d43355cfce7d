/*
 * URL-encodes text as UTF-8 for query strings and turns null into an empty string.
 */
package com.jallelor.bluegogo.libcommon.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes text (UTF-8); null becomes "".
 */
public class EncodeUtils {

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 were unsupported, the text would pass through unencoded.
            return text;
        }
    }
}
