package com.jallelor.bluegogo.libcommon.utils;

import java.security.MessageDigest;

/**
 * MD5 as lower-case hex, the form the server compares passwords in.
 */
public class Md5Util {

    public static String md5Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
