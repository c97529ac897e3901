/*
 * Drives the operating-system services of AppBridge under Robolectric: mail, process exit, the
 * soft keyboard, the clipboard, saving to the album, launching other apps and the app icon. Every
 * test calls Game.start() first, so the bridge always has a running activity. Each test then calls
 * an AppBridge entry point with arguments built by Game.call. It checks either the reply read back
 * with Game.answer under the same listener name, or the side effect that the Robolectric shadows
 * record, such as started activities, broadcasts, the soft input state or a killed process.
 */
package com.pritatia.game.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pritatia.game.Game;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppBridgeOsServicesTest {

    @Test
    public void sendMailOpensAMailWithReceiversSubjectBodyAndAttachment() throws Exception {
        AppActivity game = Game.start().get();
        // The receivers value is one comma-separated string, and the assertion below expects it as
        // two separate addresses in the EXTRA_EMAIL array.
        AppBridge.sendMail(Game.call("m", "receivers", "a@x.cn,b@x.cn", "title", "T",
                "content", "B", "filePath", "/sdcard/log.txt"));
        Intent mail = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"a@x.cn", "b@x.cn"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("T", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("B", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The attachment path reaches the mail as a file Uri, so the expected value is built with
        // Uri.fromFile rather than compared as a raw string.
        assertEquals(Uri.fromFile(new File("/sdcard/log.txt")), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sendMailWithoutReceiversOrAttachmentStillOpensTheMail() throws Exception {
        AppActivity game = Game.start().get();
        AppBridge.sendMail(Game.call("m", "title", "T"));
        Intent mail = shadowOf(game).getNextStartedActivity();
        // Missing receivers and filePath must leave those extras off entirely rather than present
        // but empty, while the subject still comes through.
        assertFalse(mail.hasExtra(Intent.EXTRA_EMAIL) || mail.hasExtra(Intent.EXTRA_STREAM));
        assertEquals("T", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void exitProgramAndSystemExitEndTheProcess() {
        Game.start();
        // Starts at -9 so that reading 0 afterwards proves checkExit ran with code 0, rather than
        // the array keeping a default value.
        final int[] status = {-9};
        SecurityManager old = System.getSecurityManager();
        // Allows every permission except exiting: checkExit records the code and throws, which
        // turns System.exit into a catchable exception so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            AppBridge.exitProgram();
            // Reached only if exitProgram returned without asking to exit.
            fail();
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally so later code runs without the throwing manager.
            System.setSecurityManager(old);
        }
        assertEquals(0, status[0]);
        // systemExit is checked through the process shadow instead, which records the kill of this
        // pid rather than performing it.
        AppBridge.systemExit();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void closeIMEHidesTheKeyboardOfTheFocusedView() {
        AppActivity game = Game.start().get();
        EditText edit = new EditText(game);
        game.getmFrameLayout().addView(edit);
        // The edit field is added to the game's layout, made the activity's current focus and
        // given the keyboard, so closing the keyboard has a focused view to act on.
        shadowOf(game).setCurrentFocus(edit);
        InputMethodManager ime = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
        ime.showSoftInput(edit, 0);
        assertTrue(shadowOf(ime).isSoftInputVisible());
        AppBridge.closeIME();
        assertFalse(shadowOf(ime).isSoftInputVisible());
    }

    @Test
    public void clipboardKeepsTheCopiedText() throws Exception {
        Game.start();
        AppBridge.copyToClipboard(Game.call("x", "text", "code 42"));
        // getClipboard answers its listener with a text field holding what copyToClipboard stored.
        AppBridge.getClipboard(Game.call("c"));
        assertEquals("code 42", Game.answer("c").getString("text"));
    }

    @Test
    public void emptyClipboardGivesEmptyText() throws Exception {
        Game.start();
        AppBridge.getClipboard(Game.call("c"));
        // With nothing copied, the text field is an empty string, not missing.
        assertEquals("", Game.answer("c").getString("text"));
    }

    @Test
    public void saveImageToAlbumCopiesTheImageAndReportsSuccess() throws Exception {
        AppActivity game = Game.start().get();
        File image = new File(game.getCacheDir(), "shot.jpg");
        // Three known bytes let the test prove that the album copy has the same content.
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        AppBridge.saveImageToAlbum(Game.call("s", "imagePath", image.getPath()));
        JSONObject answer = Game.answer("s");
        assertEquals(1, answer.getInt("success"));
        assertEquals(0, answer.getInt("code"));
        // Exactly one file is expected in the gamewin3 folder under external storage, and its
        // bytes must match the source.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "gamewin3").listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(saved[0].toPath()));
        List<Intent> sent = shadowOf(game.getApplication()).getBroadcastIntents();
        // Only the latest broadcast is checked: the media scan request for the saved copy.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }

    @Test
    public void saveImageToAlbumOfAMissingImageAnswersWithoutSuccess() throws Exception {
        Game.start();
        AppBridge.saveImageToAlbum(Game.call("s", "imagePath", "/no/such.jpg"));
        // optInt gives 0 when success is absent, so this passes whether the answer sets success to
        // 0 or leaves it out.
        assertEquals(0, Game.answer("s").optInt("success"));
    }

    @Test
    public void openAppStartsAnInstalledApp() throws Exception {
        AppActivity game = Game.start().get();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        // Installing the package in the shadow package manager is what lets checkCanOpenApp and
        // openApp find it.
        shadowOf(game.getPackageManager()).installPackage(other);
        AppBridge.checkCanOpenApp(Game.call("k", "pkg", "com.other.app"));
        assertEquals(1, Game.answer("k").getInt("success"));
        AppBridge.openApp(Game.call("o", "pkg", "com.other.app", "cls", "com.other.app.Main"));
        assertEquals(1, Game.answer("o").getInt("success"));
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(new ComponentName("com.other.app", "com.other.app.Main"), open.getComponent());
        assertEquals(Intent.ACTION_MAIN, open.getAction());
        // The flags must equal FLAG_ACTIVITY_NEW_TASK exactly, so any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, open.getFlags());
    }

    @Test
    public void appsThatAreNotInstalledAreNotOpened() throws Exception {
        AppActivity game = Game.start().get();
        // An empty package name is answered with success 0.
        AppBridge.checkCanOpenApp(Game.call("k", "pkg", ""));
        assertEquals(0, Game.answer("k").getInt("success"));
        AppBridge.openApp(Game.call("o", "pkg", "com.absent", "cls", "com.absent.Main"));
        assertEquals(0, Game.answer("o").getInt("success"));
        // No activity is started for a package that is not installed.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void appIconIsSavedOnceAsPng() throws Exception {
        Game.start();
        AppBridge.getAppIconPath(Game.call("i"));
        File icon = new File(Game.answer("i").getString("iconPath"));
        byte[] png = Files.readAllBytes(icon.toPath());
        // Bytes 1 to 3 of a PNG file, after the leading signature byte, spell PNG in ASCII.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        // Overwriting the file and asking again shows that the second call returns the same path
        // and leaves an existing file as it is.
        Files.write(icon.toPath(), new byte[] {7});
        AppBridge.getAppIconPath(Game.call("i"));
        assertEquals(icon.getPath(), Game.answer("i").getString("iconPath"));
        assertArrayEquals(new byte[] {7}, Files.readAllBytes(icon.toPath()));
    }
}
