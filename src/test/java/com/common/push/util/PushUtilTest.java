/*
 * Robolectric tests for the push helpers: token-based encryption, encrypted settings with a file
 * fallback, FileProperties, number and date formatting, MD5 and input checks, device ids, service
 * start and connectivity. The des helper decrypts triple-DES output independently, so encryption
 * is checked against a separate decoder. Files written by one test stay in the app's files
 * directory, and where a test depends on it, the static FileProperties cache in Tools is reset by
 * reflection.
 */
package com.common.push.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.*;

import com.pritatia.game.Game;
import com.pritatia.game.common.types.Constants;
import com.pritatia.game.util.TokenTool;

import java.io.*;
import java.lang.reflect.Field;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class PushUtilTest {
    private final Context app = RuntimeEnvironment.getApplication();

    // Job 32
    @Test
    public void encryptionAndSettingsWork() throws Exception {
        Context game = Game.start().get();
        String token = TokenTool.genToken();
        Hashtable<String, String> data = new Hashtable<>();
        data.put("nick", "a b&c");
        // The encrypted data is the URL-encoded query, with space as + and & as %26, under the key
        // that genCroptyKey derives from the token.
        assertEquals("nick=a+b%26c", des(Security.genCroptyKey(Constants.ecodeStr, token), TokenTool.genEncryptedData(data, token)));
        assertEquals("msg", des(Tools.genCroptyKey(DES.getGGKey(), "12345678"), Tools.encode("msg", "12345678")));
        // A 7-character key yields an empty string instead of an exception.
        assertEquals("", Tools.encode("msg", "1234567"));
        assertEquals("hi", Security.decrypt(Security.encrypt("hi")));
        assertTrue(Tools.saveSetting(game, "pwd", "secret", true));
        // Saved with encryption, the raw stored value differs from the plain text, and only a
        // decrypting read gives it back.
        assertNotEquals("secret", Tools.loadSetting(game, "pwd", false));
        assertEquals("secret", Tools.loadSetting(game, "pwd", true));
        FileProperties props = new FileProperties(game, "t.data");
        props.setProperty("a", "1");
        props.commit();
        // A new instance on the same file sees the value, so commit writes it out.
        assertEquals("1", new FileProperties(game, "t.data").getProperty("a"));
    }

    @Test
    public void keysNeedATokenOf8To20Bytes() {
        byte[] key = Security.genCroptyKey(Constants.ecodeStr, "123456789");
        for (int i = 0; i < 24; i++) {
            // Byte i mixes ecodeStr[i] with token character i mod 9 by AND, OR and XOR in turn;
            // for example, i=10 uses '2' with OR.
            int o = Constants.ecodeStr[i], t = '1' + i % 9;
            assertEquals(i % 3 == 0 ? o & t : i % 3 == 1 ? o | t : o ^ t, key[i]);
        }
        // 20 characters still give a key and 21 give null; a 7-character token makes
        // genEncryptedData return null.
        assertNotNull(Security.genCroptyKey(Constants.ecodeStr, "12345678901234567890"));
        assertNull(Security.genCroptyKey(Constants.ecodeStr, "123456789012345678901"));
        assertNull(TokenTool.genEncryptedData(new Hashtable<>(), "1234567"));
        for (int i = 0; i < 20; i++) {
            // Twenty samples, each of 9 to 18 digits.
            assertTrue(TokenTool.genToken().matches("\\d{9,18}"));
        }
    }

    @Test
    public void settingsFallBackToAFileAndPlainValuesDoNotDecrypt() throws Exception {
        Context noSettings = new ContextWrapper(app) {
            @Override
            public ContentResolver getContentResolver() {
                // Any use of system settings through this context fails, which sends saveSetting
                // to the file.
                throw new SecurityException();
            }
        };
        Field cache = Tools.class.getDeclaredField("fileProperties");
        cache.setAccessible(true);
        // Clears the cached FileProperties so this test starts fresh; the finally block clears it
        // again for later tests.
        cache.set(null, null);
        try {
            // The save reports false, yet the value reaches settings.data and can be read through
            // the normal context.
            assertFalse(Tools.saveSetting(noSettings, "pin", "42", true));
            assertEquals("42", Tools.loadSetting(app, "pin", true));
            assertNotNull(new FileProperties(app, "settings.data").getProperty("pin"));
            Tools.saveSetting(app, "plain", "v", false);
            // A value stored plain reads as null when decryption is asked for.
            assertNull(Tools.loadSetting(app, "plain", true));
        } finally {
            cache.set(null, null);
        }
    }

    @Test
    public void numberAndDateHelpers() {
        assertEquals("1,234,567.89", Tools.splitNumber("1234567.89"));
        // The second decimal place is cut off without rounding.
        assertEquals("2.5", Tools.floatToStr(2.56f, false));
        assertEquals("XY", Tools.getPY("学压"));
        assertEquals(0, Tools.strToInt("x"));
        // Two from four: 4*3/2 = 6.
        assertEquals(6, Tools.getCombination(2, 4));
        long t = TimeUtils.parseSystemTime("2020-02-03 04:05:06");
        assertEquals("2020-02-03 04:05:06", TimeUtils.getFullDate(t));
        assertEquals("2020年02月03日", Tools.getDate("" + t));
        // A date alone means midnight, 4*3600+5*60+6 = 14706 seconds before t.
        assertEquals(t - 14706000, Tools.convertTimeMillis("2020-02-03"));
        assertEquals(1580673906, Tools.GetDate("2020-02-03 04:05:06").getTime() / 1000);
        assertEquals("02月03日", TimeUtils.parseReleaseTime("2020-02-03"));
        assertEquals("99.02.03", TimeUtils.parseReleaseTime("2099-02-03"));
        assertEquals(0, TimeUtils.parseSystemTime("2020/02/03"));
        // Failures differ: a wrong separator gives 0, and unparsable text gives -1.
        assertEquals(-1, Tools.convertTimeMillis("x"));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void spScalesUpByTheScaledDensity() {
        // xxhdpi has a scaled density of 3, so 14 sp is 42 px.
        assertEquals(42, Tools.getPixelBySp(app, 14));
    }

    @Test
    public void md5AndValidationHelpers() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Tools.getMD5("abc"));
        File file = write("f", "abc");
        assertEquals(Tools.getMD5("abc"), Tools.getFileMD5(file));
        // A missing file gives null, not an exception.
        assertNull(Tools.getFileMD5(new File(file + "x")));
        assertTrue(Tools.isMobileNO("13812345678"));
        assertFalse(Tools.isMobileNO("15412345678"));
        assertTrue(Tools.isEmailValid("a@b.cn"));
        assertFalse(Tools.isEmailValid("@b.cn"));
    }

    @Test
    public void pushDeviceIdFallsBackFromMacToAStoredRandomId() throws Exception {
        String random = new DeviceInfo().getDeviceId(app);
        // With no MAC and no stored id, a random id of "r" plus 32 hex digits is made and returned
        // again on the next call.
        assertTrue(random.matches("r[0-9a-f]{32}"));
        assertEquals(random, new DeviceInfo().getDeviceId(app));
        // An empty stored file is ignored and a fresh random id is made.
        write("ggqp_fishcq/imei", "");
        assertTrue(new DeviceInfo().getDeviceId(app).matches("r[0-9a-f]{32}"));
        write("ggqp_fishcq/imei", "rstored\n");
        DeviceInfo device = new DeviceInfo();
        // The stored id is read without its trailing newline.
        assertEquals("rstored", device.getDeviceId(app));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("a4:5e:60:c1:22:33");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // An instance keeps the id it already returned; only a new one picks up the MAC.
        assertEquals("rstored", device.getDeviceId(app));
        assertEquals("a4:5e:60:c1:22:33", new DeviceInfo().getDeviceId(app));
    }

    @Test
    public void startServiceSendsTheIntentToThePushPackage() {
        Tools.startService(app, new Intent("push"));
        Intent started = shadowOf((Application) app).getNextStartedService();
        assertEquals("push", started.getAction());
        // The started intent is bound to this app's package.
        assertEquals(app.getPackageName(), started.getPackage());
    }

    @Test
    public void aWifiOnlyTabletIsOnline() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No mobile network at all, only connected Wi-Fi, still counts as online.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(new DeviceInfo().isNetworkAvaible(app));
    }

    private File write(String name, String text) throws IOException {
        File file = new File(app.getFilesDir(), name);
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
        return file;
    }

    private static String des(byte[] key, String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
        // Flag 0 is Base64 DEFAULT; the plain text is read as UTF-8.
        return new String(cipher.doFinal(android.util.Base64.decode(base64, 0)), "utf-8");
    }
}
