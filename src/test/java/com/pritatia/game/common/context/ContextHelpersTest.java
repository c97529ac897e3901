/*
 * Checks three small context helpers. Preference reads and writes the default shared preferences,
 * with "" and 0 for missing keys. AppLog lets error, warn and non-empty info messages through and
 * drops debug and verbose. DeviceInfo reports a WAP APN only on a mobile network with a proxy set
 * and an APN type that is unset or a WAP type.
 */
package com.pritatia.game.common.context;

import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;

import com.pritatia.game.common.types.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ContextHelpersTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesHaveDefaultsAndRoundTrip() {
        Preference prefs = new Preference(app);
        assertEquals("", prefs.getString("k"));
        assertEquals(0, prefs.getInt("n"));
        prefs.putString("k", "v");
        prefs.putInt("n", 3);
        prefs.putBoolean("b", false);
        // Written values land in the default shared preferences, where any other reader can find
        // them.
        assertEquals("v", PreferenceManager.getDefaultSharedPreferences(app).getString("k", null));
        // A stored value wins over the given default of 7.
        assertEquals(3, new Preference(app).getInt("n", 7));
        assertFalse(new Preference(app).getBoolean("b", true));
    }

    @Test
    public void logLevelTwoPassesInfoButNotDebug() {
        Exception e = new Exception();
        AppLog.error("L", "e");
        AppLog.warn("L", "w", e);
        AppLog.info("L", "i");
        // An empty info message is dropped, though "i" at the same level gets through.
        AppLog.info("L", "");
        AppLog.debug("L", "d");
        AppLog.debug("L", "d", e);
        AppLog.verbose("L", "v");
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("L")) {
            logged.add(item.msg);
        }
        // Only "e", "w" and "i" come out, in call order; neither debug call nor the verbose call
        // is logged.
        assertEquals("[e, w, i]", logged.toString());
    }

    @Test
    public void wapProxyOnlyOnMobileWithAWapApnAndAProxy() {
        DeviceInfo device = new DeviceInfo();
        device.setNetworkState(DeviceInfo.NETWORK_TYPE_MOBILE);
        APN apn = new APN();
        apn.setProxyServer(new Server("127.0.0.1", 80));
        device.setApn(apn);
        // With no APN type set, a mobile network and a proxy already count as WAP.
        assertTrue(device.isWapApn());
        apn.setApnType("cmnet");
        assertFalse(device.isWapApn());
        apn.setApnType("cmwap");
        assertTrue(device.isWapApn());
        // On wifi the answer is false whatever the APN holds.
        device.setNetworkState(DeviceInfo.NETWORK_TYPE_WIFI);
        assertFalse(device.isWapApn());
    }
}
