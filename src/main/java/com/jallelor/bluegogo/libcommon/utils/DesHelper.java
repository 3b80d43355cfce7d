package com.jallelor.bluegogo.libcommon.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) over UTF-8 text. Key A protects what goes over the network (the
 * request form, the response body and the MQTT payloads, shared with the server); key B protects
 * what is stored on the device. Nothing here throws: a failure gives null, or an empty array for
 * the byte forms.
 */
public class DesHelper {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String KEY_A = "jlrNet01";
    private static final String KEY_B = "jlrLoc02";

    private static byte[] run(int mode, String key, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(UTF_8))));
        return cipher.doFinal(input);
    }

    private static String encrypt(String key, String text) {
        try {
            return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, key, text.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decrypt(String key, String base64) {
        try {
            return new String(run(Cipher.DECRYPT_MODE, key, Base64.decode(base64, Base64.DEFAULT)), UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encrypt(String text) {
        return encrypt(KEY_A, text);
    }

    public static String decryptBase64(String base64) {
        return decrypt(KEY_A, base64);
    }

    public static byte[] encryptToBytes(String text) {
        try {
            return run(Cipher.ENCRYPT_MODE, KEY_A, text.getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    public static byte[] decrypt(byte[] data) {
        try {
            return run(Cipher.DECRYPT_MODE, KEY_A, data);
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    public static String encryptWithKeyB(String text) {
        return encrypt(KEY_B, text);
    }

    public static String decryptWithKeyB(String base64) {
        return decrypt(KEY_B, base64);
    }
}
