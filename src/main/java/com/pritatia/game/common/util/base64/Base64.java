package com.pritatia.game.common.util.base64;

/**
 * Base64 encoding, without line breaks.
 */
public class Base64 {

    /**
     * Encodes binary data using the base64 algorithm into a single line.
     * 
     * @param binaryData
     *            binary data to encode
     * @return String containing Base64 characters, or null if binaryData is null
     */
    public static String encodeBase64String(byte[] binaryData) {
        if (binaryData == null) {
            return null;
        }
        // An empty array gives an empty string, and the result never contains line breaks.
        return android.util.Base64.encodeToString(binaryData, android.util.Base64.NO_WRAP);
    }

}
