/*
 * Wraps javax.crypto ciphers in ECB mode with PKCS5 padding for byte arrays, plus String overloads
 * that carry the ciphertext as Base64 text. The one-argument overloads use the class's built-in
 * key with DES. genCroptyKey mixes a 24-byte base key with a string to produce another 24-byte
 * key. Every failure, including null input, becomes a null return rather than an exception.
 */
package com.common.push.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Security
{
  // DES key placeholder
  private static byte[] defaultKey = { 0, 0, 0, 0, 0, 0, 0, 0 };

  public static byte[] encrypt(byte[] content)
  {
    return encrypt(content, defaultKey, "DES");
  }

  /**
   * alg names both the key algorithm and the transformation, so "DES" runs "DES/ECB/PKCS5Padding".
   * Padding rounds the output up to the next full 8-byte block, so 5 input bytes become 8 and 8
   * become 16.
   */
  public static byte[] encrypt(byte[] content, byte[] key, String alg)
  {
    if ((content == null) || (key == null)) {
      return null;
    }
    try {
      SecretKeySpec secKey = new SecretKeySpec(key, alg);
      Cipher encryptCipher = Cipher.getInstance(alg + "/ECB/PKCS5Padding");
      encryptCipher.init(Cipher.ENCRYPT_MODE, secKey);
      return encryptCipher.doFinal(content);
    }
    catch (Exception e) {
    }
    return null;
  }

  public static String encrypt(String content)
  {
    if (content == null) {
      return null;
    }
    try {
      // Uses the platform default charset, as the String decrypt does, so a round trip needs the
      // same default on both ends.
      return Base64.encode(encrypt(content.getBytes()));
    }
    catch (Exception e) {
    }
    return null;
  }

  public static String decrypt(String info)
  {
    if (info == null) {
      return null;
    }
    try {
      return new String(decrypt(Base64.decode(info)));
    }
    catch (Exception e) {
    }
    return null;
  }

  public static byte[] decrypt(byte[] info)
  {
    return decrypt(info, defaultKey);
  }

  /**
   * Always uses DES whatever key is passed, so it reverses encrypt only when that was called with
   * "DES".
   */
  public static byte[] decrypt(byte[] info, byte[] key)
  {
    if ((info == null) || (key == null)) {
      return null;
    }
    try {
      SecretKeySpec secKey = new SecretKeySpec(key, "DES");
      Cipher decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
      decryptCipher.init(Cipher.DECRYPT_MODE, secKey);
      return decryptCipher.doFinal(info);
    }
    catch (Exception e) {
    }
    return null;
  }

  public static byte[] genCroptyKey(byte[] originalKey, String us)
  {
    if (originalKey == null) {
      return null;
    }
    byte[] key = new byte[24];
    byte[] ustb = us.getBytes();
    int originalKeyLength = originalKey.length;
    int ustblen = ustb.length;

    // The base key must be exactly 24 bytes and the string's encoding 8 to 20 bytes; anything else
    // returns null.
    if ((originalKeyLength != 24) || (ustblen < 8) || (ustblen > 20)) {
      return null;
    }

    // repeat the string bytes to fill 24 bytes
    int addLen = originalKeyLength - ustblen;
    for (int i = 0; i < ustb.length; i++) {
      key[i] = ustb[i];
    }
    // Repeats the string bytes until 24 are filled. With 10 bytes, addLen starts at 14; one full
    // copy fills indexes 10 to 19, then 4 bytes fill 20 to 23.
    int loop = 1;
    while (addLen > 0)
      if (addLen > ustblen) {
        for (int i = 0; i < ustblen; i++) {
          key[(loop * ustblen + i)] = ustb[i];
        }
        loop++;
        addLen -= ustblen;
      } else {
        for (int i = 0; i < addLen; i++) {
          key[(loop * ustblen + i)] = ustb[i];
        }
        addLen = 0;
      }
    byte[] useKey = new byte[24];

    int index = 0;
    while (index < originalKeyLength) {
      // Index 0 uses AND, index 1 uses OR and index 2 uses XOR, and the cycle repeats every three
      // bytes.
      switch ((index + 1) % 3) {
      case 0:
        useKey[index] = ((byte)(originalKey[index] ^ key[index]));
        break;
      case 1:
        useKey[index] = ((byte)(originalKey[index] & key[index]));
        break;
      case 2:
        useKey[index] = ((byte)(originalKey[index] | key[index]));
      }

      index++;
    }
    return useKey;
  }
}
