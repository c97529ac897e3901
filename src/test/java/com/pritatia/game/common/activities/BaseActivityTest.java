/*
 * Opens the web view screen through the bridge and checks the shared title bar: the title text,
 * the visible right button, registration as the current activity in AppContext, a progress bar
 * shown while a page loads and hidden when it finishes, and the left button closing the screen.
 */
package com.pritatia.game.common.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.*;
import android.widget.TextView;

import com.common.lib.R;
import com.pritatia.game.Game;
import com.pritatia.game.common.context.AppContext;
import com.pritatia.game.util.AppBridge;

import java.lang.ref.WeakReference;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * Read before the test, because opening the screen changes the current activity, which restore
     * puts back afterwards.
     */
    private final WeakReference<Context> current = AppContext.getInstance().currentActivity;

    @After
    public void restoreCurrentActivity() {
        AppContext.getInstance().currentActivity = current;
    }

    // Job 35
    @Test
    public void webViewHasTheTitleBar() throws Exception {
        Activity game = Game.start().get();
        AppBridge.openWebView(Game.call("onWeb", "url", "http://127.0.0.1/help", "title", "Help"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        assertEquals("Help", ((TextView) web.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.VISIBLE, web.getRightTitleButton().getVisibility());
        assertSame(web, AppContext.getInstance().currentActivity.get());
        WebView page = web.findViewById(R.id.webview);
        // Page events are driven through the client the activity installed on its web view, as the
        // page itself would trigger them.
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, "http://127.0.0.1/help", null);
        // The bar must be visible from page start until page finish.
        assertEquals(View.VISIBLE, web.findViewById(R.id.progress_bar).getVisibility());
        client.onPageFinished(page, "http://127.0.0.1/help");
        assertEquals(View.GONE, web.findViewById(R.id.progress_bar).getVisibility());
        web.getLeftTitleButton().performClick();
        assertTrue(web.isFinishing());
    }
}
