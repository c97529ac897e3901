/*
 * Covers device reporting that depends on the manufacturer, system features, radio readings and
 * the Android version. This takes in the start reply and user agent, the signal level of
 * MySignalStrength on Android 9, and the notch check of NotchUtil. signal() builds a fake
 * SignalStrength whose text follows the Android 9 layout described above it. Tests that change
 * SDK_INT or the static signalLevel of AppBridge set them back in finally.
 */
package com.pritatia.game.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.telephony.*;

import com.pritatia.game.Game;
import com.pritatia.game.common.context.*;
import com.pritatia.game.common.document.LTRepository;

import java.lang.reflect.Field;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * The last four fields of that layout: 99, then Integer.MAX_VALUE for rsrp and rssnr. With
     * these fields the level below follows the CDMA dBm value instead.
     */
    private static final String NO_LTE = "99 2147483647 -7 2147483647";
    /**
     * The system feature that, together with the matching manufacturer, reports a notch.
     */
    private static final String OPPO_NOTCH = "com.oppo.feature.screen.heteromorphism";

    // Job 36
    @Test
    public void gameReportsTheDevice() throws Exception {
        ShadowBuild.setManufacturer("oppo");
        Context game = Game.start().get();
        shadowOf(game.getPackageManager()).setSystemFeature(OPPO_NOTCH, true);
        // signalLevel is static in AppBridge, so it is reset to 0 in finally.
        Field level = AppBridge.class.getDeclaredField("signalLevel");
        level.setAccessible(true);
        try {
            // GSM rssi -73: the platform's level 4.
            shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(SignalStrengthBuilder
                    .newBuilder().setCellSignalStrengths(Collections.singletonList(new CellSignalStrengthGsm(-73, 0, 0))).build());
            AppBridge.start(Game.call("onStart"));
            AppBridge.networkAndBatteryInfo(Game.call("onNet"));
            JSONObject start = Game.answer("onStart");
            DeviceInfo device = AppContext.getInstance().getDeviceInfo();
            assertEquals(45, start.getInt("marginX"));
            assertEquals(device.getDeviceId(), start.getString("deviceId"));
            assertEquals(4, Game.answer("onNet").getInt("signalLevel"));
            // The user agent holds the Android version, manufacturer, model and the screen size
            // from DeviceInfo, followed by the channel and version, so the expected value reads
            // the size from DeviceInfo too.
            assertEquals("GG(android 15;oppo robolectric;" + device.getWidthPixels() + "*" + device.getHeightPixels()
                    + ") quick Lottery/1.0_1", LTRepository.getUserAgent());
        } finally {
            level.set(null, 0);
        }
    }

    @Test
    public void beforeAndroid10SignalLevelFollowsTheRadio() {
        // Forces SDK_INT to Android 9 so that MySignalStrength works from the older signal values.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            // GSM with an rsrp of -100 gives 2. With no LTE reading, GSM gives 3, a CDMA dBm of
            // -90 gives 2 and -120 gives 3.
            assertEquals(2, new MySignalStrength(signal(0, "99 -100 -7 300")).getLevel());
            assertEquals(3, new MySignalStrength(signal(0, NO_LTE)).getLevel());
            assertEquals(2, new MySignalStrength(signal(-90, NO_LTE)).getLevel());
            assertEquals(3, new MySignalStrength(signal(-120, NO_LTE)).getLevel());
        } finally {
            // Puts SDK_INT back to the level the rest of the suite runs with.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    @Test
    public void notchOnlyOnListedMakersThatReportOne() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("xiaomi");
        // The manufacturer alone gives no notch; ro.miui.notch must also be 1.
        assertFalse(NotchUtil.hasNotch(app));
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(NotchUtil.hasNotch(app));
        ShadowBuild.setManufacturer("samsung");
        shadowOf(app.getPackageManager()).setSystemFeature(OPPO_NOTCH, true);
        // The notch feature is ignored for a manufacturer outside the list.
        assertFalse(NotchUtil.hasNotch(app));
    }

    // Android 9's text: asu ber cdmaDbm cdmaEcio evdoDbm evdoEcio evdoSnr lteSs rsrp rsrq rssnr; dBm 0: GSM.
    private static SignalStrength signal(final int cdmaDbm, final String lte) {
        // Overrides only the text and getters the level code reads, and isGsm is true exactly when
        // cdmaDbm is 0.
        return new SignalStrength() {
            public String toString() { return "SignalStrength: 10 99 " + cdmaDbm + " -90 -70 -1 8 " + lte; }
            public boolean isGsm() { return cdmaDbm == 0; }
            public int getGsmSignalStrength() { return 10; }
            public int getCdmaDbm() { return cdmaDbm; }
            public int getCdmaEcio() { return -90; }
            public int getEvdoDbm() { return -70; }
            public int getEvdoSnr() { return 8; }
        };
    }
}
