/*
 * Checks how AppBridge carries session and identifier data between the Lua side and Java. This
 * covers tourist logins feeding UrlTool.addToken, the same-day check, the OAID, Adjust and
 * provider ids, and jsonToMap. Tests that change the AppContext session or day distance, or the
 * static adid in Adjust, put the earlier value back in finally, because those statics outlive a
 * single test.
 */
package com.pritatia.game.util;

import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowContentResolver.registerProviderInternal;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.pritatia.game.Game;
import com.pritatia.game.common.context.AppContext;
import com.pritatia.game.common.types.UserSession;
import com.pritatia.game.common.util.UrlTool;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppBridgeSessionDataTest {

    @Test
    public void touristLoginPutsTheSessionIntoUrls() {
        Game.start();
        try {
            AppBridge.setTouristLogin("7", "tok", "guest", 1);
            // With a final argument of 1 the session is applied: addToken adds sessionId and
            // userName to the query before the fragment and keeps the existing x=1.
            String url = UrlTool.addToken("http://h.cn/a.html?x=1#top");
            assertTrue(url, url.startsWith("http://h.cn/a.html?") && url.endsWith("#top"));
            assertTrue(url, url.contains("sessionId=tok") && url.contains("userName=guest") && url.contains("x=1"));
            // Calling again with 0 makes addToken return the url unchanged.
            AppBridge.setTouristLogin("7", "tok", "guest", 0);
            assertEquals("http://h.cn/a.html?x=1", UrlTool.addToken("http://h.cn/a.html?x=1"));
        } finally {
            // Resets to an empty session so that the token does not reach urls in other tests.
            AppContext.getInstance().setSession(new UserSession());
        }
    }

    @Test
    public void touristLoginWithAMissingFieldLeavesUrlsAlone() {
        Game.start();
        AppContext.getInstance().setSession(new UserSession());
        // A null user name leaves the fresh session in place, so addToken returns the url
        // unchanged.
        AppBridge.setTouristLogin("7", "tok", null, 1);
        assertEquals("http://h.cn/a.html?x=1", UrlTool.addToken("http://h.cn/a.html?x=1"));
    }

    @Test
    public void dateDistanceTellsLuaSameOrDifferentDay() {
        Game.start();
        // Stores yesterday's day of year, so the first query sees a different day.
        AppContext.getInstance().setDayDistance(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1);
        try {
            AppBridge.getDateDistance(5);
            // setDateDistance is called twice, and the later query still sees the same day, so
            // repeating the call changes nothing.
            AppBridge.setDateDistance();
            AppBridge.setDateDistance();
            AppBridge.getDateDistance(6);
            // Each query leaves two Lua messages, its answer and then a release of its handle, so
            // the last four entries cover both queries in order.
            assertEquals(Arrays.asList("5 different", "release 5", "6 same", "release 6"),
                    Game.lua().subList(Game.lua().size() - 4, Game.lua().size()));
        } finally {
            AppContext.getInstance().setDayDistance(0);
        }
    }

    @Test
    public void idsReachLua() throws Exception {
        Game.start();
        AppBridge.getOAID(Game.call("o"));
        // The OAID comes back as an empty string in this setup.
        assertEquals("", Game.answer("o").getString("oaid"));
        AppBridge.getAdjustAdid(Game.call("a"));
        JSONObject adjust = Game.answer("a");
        assertEquals(Adjust.getAdid(), adjust.getString("adjustAdid"));
        // Only the presence of the macAddress key is checked, not its value.
        assertTrue(adjust.has("macAddress"));
        AppBridge.getXWOAID(Game.call("x"));
        assertEquals("", Game.answer("x").getString("xwoaid"));
    }

    @Test
    public void adjustIdsWaitForTheAdid() throws Exception {
        Game.start();
        // Reads the private static adid of Adjust through reflection and clears it, to see what
        // getAdjustAdid answers before an adid exists.
        Field adid = Adjust.class.getDeclaredField("adid");
        adid.setAccessible(true);
        Object started = adid.get(null);
        adid.set(null, null);
        try {
            AppBridge.getAdjustAdid(Game.call("a", "k", 1));
            // Without an adid the answer holds only the listener name and the caller's own fields,
            // with no adjustAdid key.
            assertEquals("{\"listener\":\"a\",\"k\":1}", Game.answer("a").toString());
        } finally {
            // Put back in finally so that later tests see the adid that was there before.
            adid.set(null, started);
        }
    }

    @Test
    public void xwoaidIsReadFromTheXianwanProvider() throws Exception {
        Game.start();
        // Registers a fake provider under the authority that getXWOAID queries. Its query echoes
        // the requested Uri path with -9 appended, so the answer shows which path was asked for.
        registerProviderInternal("com.xianwan.box.provider", new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri u, String[] columns, String s, String[] a, String o) {
                MatrixCursor cursor = new MatrixCursor(columns);
                cursor.addRow(new Object[] {u.getPath() + "-9"});
                return cursor;
            }

            public String getType(Uri u) {
                return null;
            }

            public Uri insert(Uri u, ContentValues v) {
                return null;
            }

            public int delete(Uri u, String s, String[] a) {
                return 0;
            }

            public int update(Uri u, ContentValues v, String s, String[] a) {
                return 0;
            }
        });
        AppBridge.getXWOAID(Game.call("x"));
        // The expected value shows that the query used the path /storage and took the first column
        // of the first row.
        assertEquals("/storage-9", Game.answer("x").getString("xwoaid"));
    }

    @Test
    public void jsonToMapTurnsNestedJsonIntoMapsAndLists() throws Exception {
        Map<String, Object> map = AppBridge.jsonToMap(
                new JSONObject("{\"a\":1,\"o\":{\"l\":[\"x\",{\"b\":true},[2]]},\"n\":null}"));
        assertEquals(1, map.get("a"));
        assertEquals(Arrays.asList("x", Collections.singletonMap("b", true), Arrays.asList(2)),
                ((Map<?, ?>) map.get("o")).get("l"));
        assertSame(JSONObject.NULL, map.get("n"));
        // Three keys means n is kept rather than dropped.
        assertEquals(3, map.size());
    }
}
