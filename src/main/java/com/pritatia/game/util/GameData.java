/*
 * Keeps process-wide string settings copied from a JSON object and reports whether the debugApp
 * flag is set.
 */
package com.pritatia.game.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameData {
    public static String writableFolderName = "fish";
    public static Map<String, String> luaInfo = new HashMap<String, String>();
    public static void setLuaInfoMap(JSONObject json){
        try {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values are cast to String; later calls overwrite existing keys, and entries
                // added before a JSONException stay in the map.
                String value = (String) json.get(key);
                luaInfo.put(key, value);
            }
        } catch (JSONException e) {
            
        }
    }

    public static boolean getIsDebugApp()
    {
        // True only when the key exists and its value is exactly the string "1".
        if(luaInfo.containsKey("debugApp"))
            if(luaInfo.get("debugApp").equals("1"))
                return true;
        return false;
    }

}
