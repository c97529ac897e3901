// Stand-in for the Cocos2d-x engine's Java side: the helper that calls Lua functions by handle.
// There is no Lua here; every call that would reach Lua is written to the log under the tag "Lua".
package org.cocos2dx.utils;

import android.util.Log;

import org.json.JSONObject;

public class PSJNIHelper {
    private static final String TAG = "Lua";

    public static void callLuaFunction(JSONObject message) {
        callLuaFunction(message.toString());
    }

    public static void callLuaFunction(String message) {
        Log.i(TAG, message);
    }

    public static void retainFunction(String handle) {
        Log.i(TAG, "retain " + handle);
    }

    public static void releaseFunction(String handle) {
        Log.i(TAG, "release " + handle);
    }
}
