/*
 * Makes random numeric tokens and encrypts a parameter table with a key derived from a token.
 * genEncryptedData has getData serialize the table into a URL-encoded query string, encrypts its
 * UTF-8 bytes with DESede through Security, and returns the result as Base64 text.
 */
package com.pritatia.game.util;

import com.pritatia.game.common.context.AppLog;
import com.pritatia.game.common.context.AppContext;
import com.common.push.util.Security;
import com.pritatia.game.common.types.Constants;
import com.pritatia.game.common.util.base64.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

public class TokenTool {

    private static String TAG = TokenTool.class.getName();

    public static String genToken() {
        Random rand = new SecureRandom();
        // Length is 9 to 18 digits, since nextInt(10) gives 0 to 9 and 9 is added. Leading zeros
        // can occur, so the token must be kept as text.
        int len = rand.nextInt(10)+9;
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<len; i++) {
            int num = rand.nextInt(10);
            sb.append(num);
        }
        
        return sb.toString();
    }

    public static String genEncryptedData(Hashtable<String, String> data, String token) {
        String encryptedData = null;
        byte[] encryptedBytes = null;

        byte[] datas = getData(data);
        // getData returns null only when UTF-8 encoding fails, and then this method returns null
        // too.
        if (datas != null) {
            // The key is built from Constants.ecodeStr and the token by genCroptyKey.
            encryptedBytes = Security.encrypt(datas, Security.genCroptyKey(Constants.ecodeStr, token), "DESede");
            encryptedData = Base64.encodeBase64String(encryptedBytes);
        }

        return encryptedData;
    }

    private static byte[] getData(Hashtable<String, String> data) {
        StringBuffer paramBuffer = new StringBuffer();
        // Hashtable enumeration order is unspecified, so the order of parameters in the string is
        // not fixed.
        Enumeration<String> keyEnum = data.keys();
        while(keyEnum.hasMoreElements()) {
            String key = keyEnum.nextElement();
            if(key != null) {
                String parameter = data.get(key);
                paramBuffer.append(key);
                paramBuffer.append('=');
                try {
                    paramBuffer.append(URLEncoder.encode(parameter, "utf-8"));
                }
                catch (UnsupportedEncodingException e) {
                    paramBuffer.append("");
                }
                paramBuffer.append('&');
            }
        }

        // Removes the trailing '&', so {a=1, b=x y} becomes a=1&b=x+y, in either order. An empty
        // table leaves an empty string.
        if(paramBuffer.length() > 1) {
            paramBuffer.deleteCharAt(paramBuffer.length() - 1);
        }

        byte[] datas = null;
        try 
        {
            String str = paramBuffer.toString();

            // Print the plain parameters only at a high log level
            if (AppContext.getInstance().getAppConfig().getLogLevel() >= AppLog.LEVEL_DEBUG) {
                System.out.println(str); 
            }
            // The UTF-8 bytes of the query string are what get encrypted.
            datas = str.getBytes("utf-8");
        }
        catch (UnsupportedEncodingException e) 
        {
            AppLog.debug(TAG, "encoding is unsupported. ", e);
        }

        return datas;
    }

}
