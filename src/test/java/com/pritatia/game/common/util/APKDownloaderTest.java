/*
 * Drives APKDownloader through AppBridge against a local GameServer that serves a 300,000-byte
 * file filled with 7s. serve sets the network type, marks external storage mounted and builds the
 * bridge call naming the file's MD5 and URL. download starts the download, polls until the target
 * file reaches full length or the wait runs out, lets the main looper settle, then asks for the
 * install. tearDown stops the server and resets two static fields of APKDownloader, so a dialog
 * from one test does not carry into the next.
 */
package com.pritatia.game.common.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.common.lib.R;
import com.pritatia.game.Game;
import com.pritatia.game.util.AppBridge;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class APKDownloaderTest {
    /**
     * The same bytes feed the served file, the expected MD5 and the full-length check in download.
     */
    private final byte[] apk = new byte[300000];
    private GameServer server;
    private File file;
    private JSONObject call;

    private void serve(boolean wifi) throws Exception {
        Arrays.fill(apk, (byte) 7);
        File folder = Files.createTempDirectory("apk").toFile();
        Files.write(new File(folder, "game.apk").toPath(), apk);
        server = new GameServer(0, folder);
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        // The active network is wifi or mobile depending on the flag; only the wifi case is
        // expected to download.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, true));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Game.start();
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(apk)) {
            // Lowercase hex, two digits per byte.
            md5.append(String.format("%02x", b));
        }
        // The expected download target lives in external storage and is named from the MD5.
        file = new File(Environment.getExternalStorageDirectory(), "updater" + md5 + ".apk");
        call = Game.call("apk", "fileMD5", md5.toString(), "fileUrl", "http://127.0.0.1:" + server.getPort() + "/game.apk");
    }

    private void download(long wait) throws Exception {
        AppBridge.checkDownLoadAPK(call);
        long deadline = System.currentTimeMillis() + wait;
        // Polls every 50 ms. If the file never grows, as off wifi, the loop ends only at the
        // deadline.
        while (file.length() < apk.length && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // The extra 200 ms and Game.idle let the writer finish and the main looper run before the
        // install is requested.
        Thread.sleep(200);
        Game.idle();
        AppBridge.installDownLoadAPK(call);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
        // Both fields are static: isShowed goes back to false and installDialog to null.
        for (String name : new String[] {"isShowed", "installDialog"}) {
            Field field = APKDownloader.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("isShowed") ? false : null);
        }
    }

    @Test
    public void downloadsOnWifiAndOffersToInstall() throws Exception {
        serve(true);
        download(20000);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.install_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void resumesAPartialFileAndOffersNothingWhenTheMd5Differs() throws Exception {
        serve(true);
        // A 1000-byte zero file already in place makes the download resume at byte 1000. The
        // result keeps zeros up to index 999 and 7s from 1000 on. Its MD5 then differs from the
        // expected one, so no install dialog is offered.
        Files.write(file.toPath(), new byte[1000]);
        download(20000);
        byte[] got = Files.readAllBytes(file.toPath());
        assertEquals(apk.length, got.length);
        assertEquals(0, got[999]);
        assertEquals(7, got[1000]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void nothingIsDownloadedOffWifi() throws Exception {
        serve(false);
        download(1000);
        assertFalse(file.exists());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
