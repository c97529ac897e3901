/*
 * Converts bytes to one-line Base64 text and back through Android's codec; encoded output never
 * contains line breaks.
 */
package com.common.push.util;

/**
 * Base64编解码
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
