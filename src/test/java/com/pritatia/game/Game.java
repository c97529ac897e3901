package com.pritatia.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The engine's part in the tests: starts the game as Android does (QuickApplication has already run
 * in the main process) and reads what the Lua side received from the engine stand-in's log.
 */
public final class Game {
    private Game() {
    }

    /** The game activity through create, start and resume. */
    public static ActivityController<AppActivity> start() {
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Runs what has been posted to the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until {@code done} holds, for 20 seconds at most: background work answers there. */
    public static void await(Callable<Boolean> done) throws Exception {
        // done is checked before the deadline, so a condition that already holds returns without
        // sleeping. On timeout the loop just ends and the caller's own assertion fails. The sleep
        // gives background threads time to post their answers before the looper runs them.
        for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
    }

    /** Everything the Lua side received, in order. */
    public static List<String> lua() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Lua")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The last JSON payload the Lua function {@code listener} received, or null. */
    public static JSONObject answer(String listener) throws JSONException {
        List<String> messages = lua();
        for (int i = messages.size() - 1; i >= 0; i--) {
            // Only lines starting with "{" are parsed, so plain log lines never throw. Scanning
            // from the end makes the latest match win.
            if (messages.get(i).startsWith("{")) {
                JSONObject message = new JSONObject(messages.get(i));
                if (listener.equals(message.optString("listener"))) {
                    return message;
                }
            }
        }
        return null;
    }

    /** A Lua call's argument: {"listener": listener, key: value, ...}. */
    public static JSONObject call(String listener, Object... keysAndValues) throws JSONException {
        JSONObject message = new JSONObject();
        message.put("listener", listener);
        // Arguments are read in key, value pairs. An odd count throws on the missing value, and a
        // key that is not a String throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return message;
    }
}
