package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pritatia.game.util.AppBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric, its host here, and plays the engine's part for the Lua side's
 * first call. Not a test: run it with `mvn test -Dtest=StartGame`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    /**
     * Not a check, just a run: it asserts nothing, and only prints what the Lua side would
     * receive.
     */
    @Test
    public void start() throws Exception {
        // QuickApplication.onCreate has run in the main process; now the game activity.
        Robolectric.buildActivity(AppActivity.class).setup();

        // The message the Lua side would send first, with a local host and the app's own version.
        JSONObject message = new JSONObject();
        message.put("listener", "onStart");
        message.put("host", "http://localhost:8080/");
        message.put("version", "1.0.0");
        message.put("domain", "localhost");
        AppBridge.start(message);
        // Tasks posted to the main looper run only when it idles, so any answer posted by
        // AppBridge.start reaches the log before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The stub bridge writes every call that would reach Lua to the log under the tag "Lua".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Lua")) {
            System.out.println("Lua receives: " + item.msg);
        }
    }
}
