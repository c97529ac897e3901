/*
 * Loads a JSON object from the asset channel/gameConfig.json into a single shared instance and
 * serves lookups from it. getInstance creates that instance lazily on first call. init must run
 * before any getter or setter, since map stays null until then. Only top-level keys are copied, so
 * nested objects stay as org.json values.
 */
package com.pritatia.game.util;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GameConfig {
    private static GameConfig instance;
    private Context context;
    private Map<String, Object> map;

    private GameConfig() {

    }

    public static GameConfig getInstance() {
        if (instance == null) {
            instance = new GameConfig();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // A new map is built on every call, so calling init again drops any value stored by
        // setAdjustEnabled.
        map = new HashMap<>();
        try {
            InputStream inputStream = context.getAssets().open("channel/gameConfig.json");
            // The buffer is sized from available() and filled by one read call, then decoded as
            // UTF-8 before parsing.
            byte b[] = new byte[inputStream.available()];
            inputStream.read(b);
            inputStream.close();
            String jsonStr = new String(b, "utf8");
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.get(key);
                map.put(key, value);
            }

        } catch (Exception e) {
            // A missing asset or bad JSON is only printed, which leaves the map empty or partly
            // filled, so getters return their defaults.
            e.printStackTrace();
        }
    }

    public String getAdjustAppId() {
        // Returns null when the key is absent.
        return (String)getValue("adjustAppId");
    }

    public boolean isAdjustEnabled() {
        // A missing key counts as 0 and gives false; a stored 1 gives true and any other integer
        // gives false.
        return (Integer)getValue("adjustEnabled", 0) == 1;
    }

    public void setAdjustEnabled(boolean enabled) {
        map.put("adjustEnabled", enabled ? 1 : 0);
    }

    public Object getValue(String key) {
        return getValue(key, null);
    }

    public Object getValue(String key, Object defaultValue) {
        Object value = map.get(key);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }
}
