// Stand-in for the Cocos2d-x engine's Java side: the Lua bridge. There is no Lua here; every call
// that would reach Lua is written to the log under the tag "Lua".
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Lua";

    public Cocos2dxLuaJavaBridge() {
    }

    public static void callLuaFunctionWithString(int functionId, String value) {
        Log.i(TAG, functionId + " " + value);
    }

    public static void releaseLuaFunction(int functionId) {
        Log.i(TAG, "release " + functionId);
    }

    public static void dongnanxibei(int value) {
        Log.i(TAG, "dongnanxibei " + value);
    }
}
