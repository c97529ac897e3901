/*
 * Opens the two web screens the way the game does, through AppBridge calls whose listener name
 * travels in the started intent, and checks what each shows and when Lua hears that it closed. The
 * close payload, just {"listener": name}, is sent only when the activity is destroyed, not when it
 * merely finishes, and only when a listener name was given. A recreate for a configuration change
 * sends nothing.
 */
package com.pritatia.game.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.common.lib.R;
import com.pritatia.game.Game;
import com.pritatia.game.util.AppBridge;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String URL = "http://127.0.0.1/help.html";

    @Test
    public void openWebViewShowsThePageAndTellsLuaOnClose() throws Exception {
        AppActivity game = Game.start().get();
        // "onClose" is the listener name that Lua should receive once the screen goes away.
        AppBridge.openWebView(Game.call("onClose", "url", URL, "title", "Help"));
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(
                WebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        WebViewActivity activity = web.get();

        assertEquals(URL, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Help", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        activity.getRightTitleButton().performClick();
        assertTrue(activity.isFinishing());
        // Finishing alone sends nothing; the payload arrives only when the destroy below runs.
        assertNull(Game.answer("onClose"));
        web.pause().stop().destroy();
        // The payload carries only the listener key, not the URL or the title.
        assertEquals("{\"listener\":\"onClose\"}", Game.answer("onClose").toString());
    }

    @Test
    public void backButtonClosesAndNoTitleOrListenerIsHarmless() throws Exception {
        AppActivity game = Game.start().get();
        // An empty listener and no title: the title text is empty, and destroying sends no message
        // at all.
        AppBridge.openWebView(Game.call("", "url", URL));
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(
                WebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        WebViewActivity activity = web.get();
        assertEquals("", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());

        activity.getLeftTitleButton().performClick();
        assertTrue(activity.isFinishing());
        // Counting Lua log lines before and after destroy shows that nothing was sent.
        int before = Game.lua().size();
        web.pause().stop().destroy();
        assertEquals(before, Game.lua().size());
    }

    @Test
    public void restartForAConfigurationChangeIsNotAClose() throws Exception {
        // Built by hand with the same extras, so no game activity is needed for this case.
        Intent intent = new Intent().putExtra("luaCallBackId", "onClose").putExtra("url", URL)
                .putExtra("title", "");
        // recreate destroys the first instance and builds a new one; no close message may come
        // from that destroy.
        Robolectric.buildActivity(WebViewActivity.class, intent).setup().recreate();
        Robolectric.buildActivity(NPWebViewActivity.class, intent).setup().recreate();
        // Neither screen's recreate sent a close payload.
        assertNull(Game.answer("onClose"));
    }

    @Test
    public void openNPWebViewShowsThePageWithoutTitleBar() throws Exception {
        AppActivity game = Game.start().get();
        AppBridge.openNPWebView(Game.call("onClose", "url", URL));
        ActivityController<NPWebViewActivity> web = Robolectric.buildActivity(
                NPWebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // With no title bar, the WebView is the first child of the content view.
        ViewGroup content = web.get().findViewById(android.R.id.content);

        assertEquals(URL, shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
        assertNull(web.get().findViewById(R.id.title_view));
        web.pause().stop().destroy();
        assertEquals("{\"listener\":\"onClose\"}", Game.answer("onClose").toString());
    }
}
