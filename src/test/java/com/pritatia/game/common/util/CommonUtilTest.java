/*
 * Covers the common utilities: UrlTool adding session and time parameters to URLs, UrlBuilder
 * joining paths and encoding params, and Combinatorics iteration. It also covers ImageUtils
 * resizing and saving bitmaps with LocalImageManager, AlertMessage toasts and IntentUtils
 * notifications. Tests that change the login session or LocalImageManager's static path put them
 * back in finally blocks.
 */
package com.pritatia.game.common.util;

import static android.graphics.Bitmap.Config.ARGB_8888;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.*;

import com.common.lib.R;
import com.pritatia.game.Game;
import com.pritatia.game.common.context.AppContext;
import com.pritatia.game.common.image.LocalImageManager;
import com.pritatia.game.common.types.UserSession;
import com.pritatia.game.util.AppBridge;

import java.io.File;
import java.lang.reflect.Field;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {
    private final Context app = RuntimeEnvironment.getApplication();

    // Job 33
    @Test
    public void urlsCarryTheLoginState() {
        Game.start();
        // The user name holds a space, & and =, so reading it back intact proves the values are
        // encoded into the query.
        AppBridge.setTouristLogin("7", "tok", "guest a&b=c", 1);
        try {
            // The URL has a port, an existing query and a fragment, and the authority and fragment
            // must survive.
            Uri uri = Uri.parse(UrlTool.addTimeAndLoginState("http://h.cn:8080/p/a.html?a=1#top", true, true));
            assertEquals("h.cn:8080", uri.getEncodedAuthority());
            assertEquals("tok", uri.getQueryParameter("sessionId"));
            assertEquals("guest a&b=c", uri.getQueryParameter("userName"));
            // Four names: the existing a plus sessionId, userName and time.
            assertEquals(4, uri.getQueryParameterNames().size());
            // time counts 10-second units, so it is compared with the current time divided by
            // 10000, with a tolerance of one unit.
            assertEquals(System.currentTimeMillis() / 10000, Long.parseLong(uri.getQueryParameter("time")), 1);
            assertEquals("top", uri.getFragment());
        } finally {
            // A fresh UserSession clears the tourist login for later tests.
            AppContext.getInstance().setSession(new UserSession());
        }
    }

    @Test
    public void addParamsMergesTheQueryAndKeepsTheFragment() {
        HashMap<String, String> params = new HashMap<>();
        params.put("a", "2");
        // The given a=2 replaces the existing a=1. A bare bad reads back as empty, and c=1=2
        // splits at the first =, so its value is 1=2.
        Uri uri = Uri.parse(UrlTool.addParams("http://h/p?a=1&b=3&bad&c=1=2#f", params));
        assertEquals("2", uri.getQueryParameter("a"));
        assertEquals("3", uri.getQueryParameter("b"));
        assertEquals("", uri.getQueryParameter("bad"));
        assertEquals("1=2", uri.getQueryParameter("c"));
        assertEquals("f", uri.getFragment());
        // The URL comes back unchanged when the first flag is false, and an empty URL stays empty
        // even with both flags set.
        assertEquals("http://h/p?a=1", UrlTool.addTimeAndLoginState("http://h/p?a=1", false, true));
        assertEquals("", UrlTool.addTimeAndLoginState("", true, true));
    }

    @Test
    public void urlBuilderJoinsThePathAndEncodesParams() throws Exception {
        // Exactly one slash joins base and path whether or not the base ends with one; an empty
        // path leaves the base as it is.
        assertEquals("http://h/a", new UrlBuilder("http://h/", "a").getFullUrl());
        assertEquals("http://h/a", new UrlBuilder("http://h", "a").getFullUrl());
        assertEquals("http://h", new UrlBuilder("http://h", "").getFullUrl());
        UrlBuilder builder = new UrlBuilder("http://h", null);
        assertEquals(0, builder.getData().length);
        builder.addParam("q", "a b&\u00e9");
        builder.addParam("n", null);
        // Values are form-encoded in UTF-8: the space becomes +, & becomes %26 and é becomes two
        // bytes. The null-valued n adds nothing.
        assertEquals("q=a+b%26%C3%A9", new String(builder.getData(), "utf-8"));
        // An unknown charset yields null rather than an exception.
        assertNull(builder.getData("no-such-charset"));
        // A surrogate pair is escaped as the four UTF-8 bytes of the single code point.
        assertEquals("%F0%9F%98%80", builder.BuildUrlESCBuf("\uD83D\uDE00"));
    }

    @Test
    public void combinationsAreSortedSubsetsInOrder() {
        List<String> all = new ArrayList<>();
        // Combinatorics(4, 2) yields the 6 index pairs in lexicographic order; with n 0 and k 3 it
        // yields none.
        for (int[] c : new Combinatorics(4, 2)) {
            all.add(Arrays.toString(c));
        }
        assertEquals("[[0, 1], [0, 2], [0, 3], [1, 2], [1, 3], [2, 3]]", all.toString());
        assertFalse(new Combinatorics(0, 3).iterator().hasNext());
    }

    // Job 34
    @Test
    public void imagesAreResizedSavedAndLoaded() {
        Context game = Game.start().get();
        String picked = new File(game.getCacheDir(), "p.png").getPath();
        // An 80x60 image keeps its size. Its copy lands in LocalImageManager's folder, named with
        // a width-height prefix, and loads back at height 60.
        assertTrue(ImageUtils.saveBmp(Bitmap.createBitmap(80, 60, ARGB_8888), picked));
        File out = new File(ImageUtils.resizeImage(picked));
        assertEquals(LocalImageManager.getPath(), out.getParent() + "/");
        assertTrue(out.getName().startsWith("80-60_"));
        assertEquals(60, LocalImageManager.loadImage(out.getName()).getHeight());
    }

    @Test
    public void bigImagesShrinkToTheBound() {
        String big = new File(app.getCacheDir(), "big.png").getPath();
        ImageUtils.saveBmp(Bitmap.createBitmap(2500, 1000, ARGB_8888), big);
        File out = new File(ImageUtils.resizeImage(big));
        assertEquals(app.getCacheDir(), out.getParentFile());
        // getImageSize returns the size as "width*height".
        String[] size = ImageUtils.getImageSize(out.getPath()).split("\\*");
        int width = Integer.parseInt(size[0]);
        // 2500x1000 is scaled down to a width between 500 and 1000 while keeping the 2.5 aspect
        // ratio. Unlike the small image, the result is written to the cache dir.
        assertTrue(width > 500 && width <= 1000);
        assertEquals(2.5, width / Double.parseDouble(size[1]), 0.01);
    }

    // resizeImage's promise: on failure the input path comes back.
    @Test
    public void resizeReturnsTheInputWhenTheCopyCannotBeSaved() throws Exception {
        String picked = new File(app.getCacheDir(), "p.png").getPath();
        ImageUtils.saveBmp(Bitmap.createBitmap(8, 8, ARGB_8888), picked);
        Field path = LocalImageManager.class.getDeclaredField("path");
        path.setAccessible(true);
        Object old = path.get(null);
        // Pointing the static path below an existing file makes saving the copy fail.
        path.set(null, picked + "/");
        try {
            assertEquals(picked, ImageUtils.resizeImage(picked));
        } finally {
            path.set(null, old);
        }
    }

    @Test
    public void toastsShowOnlyTextCentred() {
        // Empty text shows no toast.
        AlertMessage.show(app, "");
        assertEquals(0, ShadowToast.shownToastCount());
        AlertMessage.show(app, "Saved", true);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Saved", ((TextView) toast.getView()).getText().toString());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        // The toast's view is a bare TextView; the true flag makes it long, and it is centred.
        assertEquals(Gravity.CENTER, toast.getGravity());
    }

    @Test
    public void notificationsShowTheTickerAndReplaceEachOtherById() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting twice under id 5 leaves one notification with the second post's content. The
        // third argument shows up as the text and the fourth as the title.
        IntentUtils.generateNotification(app, 5, R.drawable.ic_launcher, "Gift", null, null);
        IntentUtils.generateNotification(app, 5, R.drawable.ic_launcher, "Prize", "Win", null);
        assertEquals(1, shadowOf(manager).size());
        Bundle shown = shadowOf(manager).getNotification(5).extras;
        assertEquals("Win", shown.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Prize", shown.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The trailing true marks the notification ongoing.
        IntentUtils.generateNotification(app, 6, R.drawable.ic_launcher, "Draw", "Live", null, true);
        assertTrue((shadowOf(manager).getNotification(6).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent open = new Intent(app, Activity.class);
        // Two intents that differ only in an extra keep their own extras in separate pending
        // intents, and the ongoing form at id 9 does too.
        IntentUtils.generateNotification(app, 7, R.drawable.ic_launcher, "A", "A", new Intent(open).putExtra("id", 1));
        IntentUtils.generateNotification(app, 8, R.drawable.ic_launcher, "B", "B", new Intent(open).putExtra("id", 2));
        assertEquals(1, shadowOf(shadowOf(manager).getNotification(7).contentIntent).getSavedIntent().getIntExtra("id", 0));
        assertEquals(2, shadowOf(shadowOf(manager).getNotification(8).contentIntent).getSavedIntent().getIntExtra("id", 0));
        IntentUtils.generateNotification(app, 9, R.drawable.ic_launcher, "C", "C", new Intent(open).putExtra("id", 3), true);
        assertEquals(3, shadowOf(shadowOf(manager).getNotification(9).contentIntent).getSavedIntent().getIntExtra("id", 0));
    }
}
