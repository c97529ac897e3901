/*
 * Tests the device-info reply of AppBridge.start, the network and battery readings, the
 * info-change listener, pushDataBottom and several single-purpose calls under Robolectric. Device
 * state is prepared through shadows or broadcasts before the bridge call, and the reply is read
 * back with Game.answer under the listener name given to Game.call. AppBridge keeps static fields,
 * among them deviceInfoCallback, batteryPercentage and signalLevel, and some calls change
 * LTRepository, AppConfig or GameData.luaInfo. Tests that touch these restore them in finally,
 * using setStatic for the private fields.
 */
package com.pritatia.game.util;

import static android.net.ConnectivityManager.TYPE_WIFI;
import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.CellSignalStrengthLte;
import android.telephony.TelephonyManager;

import com.pritatia.game.Game;
import com.pritatia.game.common.context.AppConfig;
import com.pritatia.game.common.context.AppContext;
import com.pritatia.game.common.document.LTRepository;
import com.pritatia.game.sdk.SdkManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppBridgeTest {

    @Test
    public void startSendsDeviceAndAppInfoAndSetsTheServer() throws Exception {
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 8");
        Game.start();
        // Saves the current host, version, url base and domain so that finally can restore them
        // for other tests.
        String host = LTRepository.getHost(), version = LTRepository.getVersion(), url = AppConfig.getInstance().getURLBase(), domain = AppConfig.getInstance().getUrlDomain();
        try {
            AppBridge.start(Game.call("onStart", "host", "http://127.0.0.1:9/", "version", "2.1", "domain", "d.test"));
            JSONObject info = Game.answer("onStart");
            assertEquals("Pixel 8", info.getString("deviceModel"));
            assertEquals("Google", info.getString("deviceManufacturer"));
            // No notch feature is set here, so marginX is 0, unlike startAddsWhatIsKnown, which
            // gets 45.
            assertEquals(0, info.getInt("marginX"));
            assertEquals(Build.VERSION.RELEASE, info.getString("osVersion"));
            assertEquals(AppContext.getInstance().getDeviceInfo().getDeviceId(), info.getString("deviceId"));
            assertFalse(info.getString("deviceId").isEmpty());
            // Joins seven fields with | so that one assertion checks all of them in order.
            assertEquals("quick|1.0.0|quick|好友|en-US|com.yq.yqby.haoyouwx|1", info.getString("channel") + "|"
                    + info.getString("version") + "|" + info.getString("sdkType") + "|" + info.getString("displayName") + "|"
                    + info.getString("language") + "|" + info.getString("packageName") + "|" + info.getString("isSupportAdjust"));
            // The four third-party flags, concatenated: login 1, pay 1, visitor can pay 0, visitor
            // mode 0.
            assertEquals("1100", "" + info.getInt("isThirdLoginChannel") + info.getInt("isThirdPayChannel")
                    + info.getInt("isThirdVisitorCanPay") + info.getInt("isThirdHaveVisitorMode"));
            // In this setup the reply carries no imei or androidId key at all.
            assertFalse(info.has("imei") || info.has("androidId"));
            assertEquals("http://127.0.0.1:9/", LTRepository.getHost());
            assertEquals("http://127.0.0.1:9/", AppConfig.getInstance().getURLBase());
            assertEquals("d.test", AppConfig.getInstance().getUrlDomain());
            // Lua's version, which getPhoneInfo must not have overwritten first.
            assertEquals("2.1", LTRepository.getVersion());
            // Empty fields leave what was set.
            AppBridge.start(Game.call("again", "host", "", "version", "", "domain", ""));
            assertEquals("http://127.0.0.1:9/|2.1|d.test", LTRepository.getHost() + "|" + LTRepository.getVersion()
                    + "|" + AppConfig.getInstance().getUrlDomain());
        } finally {
            LTRepository.setHost(host);
            LTRepository.setVersion(version);
            AppConfig.getInstance().setURLBase(url);
            AppConfig.getInstance().setUrlDomain(domain);
        }
    }

    @Test
    public void startAddsWhatIsKnown() throws Exception {
        ShadowBuild.setManufacturer("OPPO");
        // The manufacturer together with this system feature is what gives marginX 45 below.
        shadowOf(app().getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        // Granting this permission lets the device id set just below be read and reported as imei.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Edits the installed package's metadata in place so that SPREAD_NAME shows up as
        // spreadName.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putString("SPREAD_NAME", "tiktok");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        Game.start();
        try {
            // Logs in first and lets Game.idle run the pending work, after which the reported
            // quickId starts with guest.
            SdkManager.login(Game.call("onLogin"));
            Game.idle();
            // Set before start and reported as sdkPayVersion.
            SdkManager.SetPaySDKVersion("3.2");
            AppBridge.start(Game.call("onStart"));
            JSONObject info = Game.answer("onStart");
            assertEquals(45, info.getInt("marginX"));
            assertEquals("aa:bb:cc:dd:ee:ff", info.getString("macAddr"));
            assertEquals("861234567890123", info.getString("imei"));
            assertEquals("a1b2c3", info.getString("androidId"));
            assertEquals("tiktok", info.getString("spreadName"));
            assertTrue(info.getString("quickId").startsWith("guest"));
            assertEquals("3.2", info.getString("sdkPayVersion"));
        } finally {
            SdkManager.SetPaySDKVersion(null);
            // Clears the pay version and quickId so later start replies do not carry them.
            AppBridge.setQuickId(null);
        }
    }

    @Test
    public void networkIsNamedByTransportAndMobileGeneration() throws Exception {
        Game.start();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        StringBuilder names = new StringBuilder();
        // Each pair holds a transport and a telephony network type. The type matters only for
        // cellular, where EDGE, HSPA and LTE are expected as 2G, 3G and 4G.
        int[][] cases = {{NetworkCapabilities.TRANSPORT_WIFI, 0}, {NetworkCapabilities.TRANSPORT_VPN, 0},
                {NetworkCapabilities.TRANSPORT_CELLULAR, NETWORK_TYPE_EDGE},
                {NetworkCapabilities.TRANSPORT_CELLULAR, NETWORK_TYPE_HSPA},
                {NetworkCapabilities.TRANSPORT_CELLULAR, NETWORK_TYPE_LTE}};
        for (int[] c : cases) {
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(c[0]);
            // The capabilities of the current active network are replaced on each pass.
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
            shadowOf(tm).setNetworkType(c[1]);
            names.append(network()).append(' ');
        }
        // Last of all, there is no active network. The expected string ends right after the space
        // following 4G, so the name reported then is empty: "wifi vpn 2G 3G 4G " + "".
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("wifi vpn 2G 3G 4G ", names + network());
    }

    /**
     * Runs start under listener net and returns only its network field.
     */
    private static String network() throws Exception {
        AppBridge.start(Game.call("net"));
        return Game.answer("net").getString("network");
    }

    @Test
    public void infoChangesGoToTheRegisteredListener() throws Exception {
        Game.start();
        try {
            AppBridge.registerInfoUpdateListener(Game.call("onInfo"));
            // The map arrives as JSON at the listener registered through
            // registerInfoUpdateListener.
            AppBridge.onDeviceInfoChange(Collections.singletonMap("battery", "0.5"));
            assertEquals("0.5", Game.answer("onInfo").getString("battery"));
        } finally {
            // Clears the static callback so that later tests start with no listener.
            setStatic("deviceInfoCallback", null);
        }
    }

    @Test
    public void infoChangesNeedAListenerAndANewOneReplacesTheOld() throws Exception {
        Game.start();
        try {
            setStatic("deviceInfoCallback", null);
            int before = Game.lua().size();
            AppBridge.onDeviceInfoChange(Collections.singletonMap("battery", "0.5"));
            // With no listener, a change sends nothing to Lua.
            assertEquals(before, Game.lua().size());
            AppBridge.registerInfoUpdateListener(Game.call("first"));
            AppBridge.registerInfoUpdateListener(Game.call("second"));
            AppBridge.onDeviceInfoChange(Collections.singletonMap("wifi", "2"));
            // Registering second releases the handle of first, and first never receives the
            // change.
            assertTrue(Game.lua().contains("release first"));
            assertNull(Game.answer("first"));
            assertEquals("2", Game.answer("second").getString("wifi"));
        } finally {
            setStatic("deviceInfoCallback", null);
        }
    }

    @Test
    public void pushDataBottomKeepsTheValues() throws Exception {
        Game.start();
        HashMap<String, String> kept = new HashMap<String, String>(GameData.luaInfo);
        try {
            // The values land in GameData.luaInfo as given, and debugApp 1 turns the debug flag
            // on.
            AppBridge.pushDataBottom(Game.call("push", "uid", "42", "debugApp", "1"));
            assertEquals("42", GameData.luaInfo.get("uid"));
            assertTrue(GameData.getIsDebugApp());
        } finally {
            // luaInfo is a shared static map, so it is emptied and refilled from the copy taken
            // before the test.
            GameData.luaInfo.clear();
            GameData.luaInfo.putAll(kept);
        }
    }

    @Test
    public void debugAppOnlyWhenItIsOne() throws Exception {
        Game.start();
        HashMap<String, String> kept = new HashMap<String, String>(GameData.luaInfo);
        try {
            // A missing debugApp and a debugApp of 0 both read as not debug.
            GameData.luaInfo.remove("debugApp");
            assertFalse(GameData.getIsDebugApp());
            AppBridge.pushDataBottom(Game.call("push", "debugApp", "0"));
            assertFalse(GameData.getIsDebugApp());
        } finally {
            GameData.luaInfo.clear();
            GameData.luaInfo.putAll(kept);
        }
    }

    @Test
    public void customerServiceOpensTheChatForTheUser() throws Exception {
        Game.start();
        AppBridge.openCustomerService(Game.call("cs", "userId", "7", "userName", "Ann", "desc", "vip",
                "sdkToken", "tok7", "UDESK_DOMAIN", "d", "UDESK_SECRETKEY", "k", "UDESK_APPID", "a"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Udesk");
        // Only the last line logged under the tag is compared: it carries the token and the user
        // name, not the id, description or config fields.
        assertEquals("entryChat sdk_token=tok7 nick_name=Ann", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void networkAndBatteryInfoReportsTheReadings() throws Exception {
        Game.start();
        try {
            // 45 of a scale of 100 is expected as 0.45, and rssi -60 falls in Wi-Fi level 2, as
            // the bands in wifiLevelBands show.
            battery(45, 100);
            rssi(-60);
            shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, TYPE_WIFI, 0, true, true));
            // LTE rsrp -88: the platform's level 3.
            shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(
                    SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                            new CellSignalStrengthLte(-60, -88, -10, 50, 15, 0))).build());
            AppBridge.networkAndBatteryInfo(Game.call("nb"));
            JSONObject nb = Game.answer("nb");
            assertEquals(3, nb.getInt("signalLevel"));
            assertEquals(0.45, nb.getDouble("batteryPercentage"), 1e-9);
            assertEquals(2, nb.getInt("wifiLevel"));
            assertEquals(TYPE_WIFI, nb.getInt("networkType"));
        } finally {
            // Resets the static readings so that the next test does not inherit them.
            setStatic("batteryPercentage", 0.0);
            setStatic("signalLevel", 0);
        }
    }

    @Test
    public void wifiLevelBands() throws Exception {
        Game.start();
        StringBuilder levels = new StringBuilder();
        // The bands, in pairs: 0 and -50 give 4, -51 and -70 give 2, -71 and -80 give 1, and -81
        // and a positive 5 give 0, so level 3 never appears.
        for (int rssi : new int[] {0, -50, -51, -70, -71, -80, -81, 5}) {
            rssi(rssi);
            AppBridge.networkAndBatteryInfo(Game.call("nb"));
            levels.append(Game.answer("nb").getInt("wifiLevel"));
        }
        assertEquals("44221100", levels.toString());
    }

    @Test
    public void batteryNeedsLevelAndScaleAndIsNotFollowedWhilePaused() throws Exception {
        ActivityController<?> game = Game.start();
        try {
            // 30 of 200 gives 0.15. The next broadcast has no scale extra and must not change the
            // value, so it stays 0.15.
            battery(30, 200);
            battery(80, -1);
            // While the activity is paused, the reading of 90 is not picked up, so the reply still
            // shows 0.15.
            game.pause();
            battery(90, 100);
            AppBridge.networkAndBatteryInfo(Game.call("nb"));
            assertEquals(0.15, Game.answer("nb").getDouble("batteryPercentage"), 1e-9);
            game.resume();
            // After resume, broadcasts are followed again, and 60 of 100 gives 0.6.
            battery(60, 100);
            AppBridge.networkAndBatteryInfo(Game.call("nb"));
            assertEquals(0.6, Game.answer("nb").getDouble("batteryPercentage"), 1e-9);
        } finally {
            setStatic("batteryPercentage", 0.0);
        }
    }

    /**
     * Sends an ACTION_BATTERY_CHANGED broadcast and then idles the game so it is handled before
     * the next step. A negative scale leaves the scale extra out.
     */
    private static void battery(int level, int scale) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level);
        app().sendBroadcast(scale < 0 ? intent : intent.putExtra("scale", scale));
        Game.idle();
    }

    /**
     * Replaces the Wi-Fi connection info with one that sets only the given rssi.
     */
    private static void rssi(int rssi) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(rssi);
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void getChannelSendsChannelMakerAndModel() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        ShadowBuild.setModel("P40");
        Game.start();
        AppBridge.getChannel(Game.call("ch"));
        JSONObject answer = Game.answer("ch");
        // Channel, manufacturer and model are joined with spaces so that one assertion checks all
        // three.
        assertEquals("quick HUAWEI P40", answer.getString("channel") + " "
                + answer.getString("deviceManufacturer") + " " + answer.getString("deviceModel"));
    }

    @Test
    public void pingSendsTheRoundTripTimeToTheListener() throws Exception {
        Game.start();
        // The first ping has an empty listener name, and the count below shows that it never
        // reaches Lua.
        AppBridge.ping(Game.call("", "host", "127.0.0.1"));
        AppBridge.ping(Game.call("onPing", "host", "127.0.0.1"));
        // The reply to the ping arrives later, so the test waits until the answer under onPing
        // exists.
        Game.await(() -> Game.answer("onPing") != null);
        // Whole milliseconds; the first ping, without a listener, answered no one.
        assertTrue(Game.answer("onPing").getString("ttl").matches("\\d+"));
        int answers = 0;
        // Counts the Lua messages containing a ttl field; there must be exactly one.
        for (String message : Game.lua()) {
            answers += message.contains("\"ttl\"") ? 1 : 0;
        }
        assertEquals(1, answers);
    }

    @Test
    public void vibrateAndCancel() throws Exception {
        Game.start();
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        AppBridge.vibrate(Game.call("v", "times", 300));
        assertTrue(shadowOf(vibrator).isVibrating());
        // times is passed to the vibrator as a duration in milliseconds.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        AppBridge.cancelVibrate(Game.call("v"));
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes a private static field of AppBridge by reflection, to clear or reset its state around
     * a test.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field field = AppBridge.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
