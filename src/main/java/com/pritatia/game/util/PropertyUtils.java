package com.pritatia.game.util;

import java.lang.reflect.Method;

public class PropertyUtils {

    /**
     * Reads an Android system property through android.os.SystemProperties; returns def when the
     * property is unset, empty or can't be read.
     */
    public static String get(String key, String def) {
        try {
            // SystemProperties is not public API, so it is reached by reflection. Any failure
            // falls back to def.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            // An empty value counts as unset.
            if (value != null && value.length() > 0) {
                return value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }
}
