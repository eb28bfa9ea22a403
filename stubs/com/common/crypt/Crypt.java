// Stand-in for the maker's request signer com.common.crypt.Crypt (not served).
package com.common.crypt;

import android.content.Context;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs the text the callers build (names and values run together) as the lowercase hex MD5 of
 * text + key. The key is a setting, the system property "crypt.key" (empty when unset), so a
 * server stand-in given the same setting can check the sign. Every entry point signs the same way.
 */
public final class Crypt {

    private Crypt() {
    }

    public static String b(Context context, String text) {
        String key = System.getProperty("crypt.key", "");
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((text + key).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String a(Context context, String text) {
        return b(context, text);
    }

    /** Device sign: the request's ts (seconds) followed by the device info. */
    public static String a(Context context, long ts, String deviceInfo) {
        return b(context, ts + deviceInfo);
    }

    public static String doSign(Context context, String text) {
        return b(context, text);
    }

    public static String sign(Context context, String text) {
        return b(context, text);
    }

    public static String encrypt(Context context, String text) {
        return b(context, text);
    }

    public static String encryptText(Context context, String text) {
        return b(context, text);
    }

    public static String getEncryptText(Context context, String text) {
        return b(context, text);
    }
}
