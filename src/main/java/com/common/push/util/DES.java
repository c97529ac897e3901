package com.common.push.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES加密
 */
public class DES {

    // 24-byte key placeholder
    private static final byte[] GG_KEY = "placeholder-key-24-bytes".getBytes();

    /**
     * Returns the shared array itself, so a caller that writes to it changes the key for everyone.
     */
    public static byte[] getGGKey() {
        return GG_KEY;
    }

    /**
     * Encrypts data with triple DES (encrypt, decrypt, encrypt) under the three 8-byte keys;
     * returns null on failure.
     */
    public byte[] TripleDesEncrypt(byte[] key1, byte[] key2, byte[] key3, byte[] data) {
        try {
            // Only the first 8 bytes of each key are used. A key shorter than 8 bytes throws, and
            // the method then returns null.
            byte[] key = new byte[24];
            System.arraycopy(key1, 0, key, 0, 8);
            System.arraycopy(key2, 0, key, 8, 8);
            System.arraycopy(key3, 0, key, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
