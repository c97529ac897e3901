/*
 * Drives the avatar screen end to end: a helper grants the chosen permissions, starts the game
 * activity, sends a start call and an avatar call through AppBridge, then builds AvatarActivity
 * from the intent the game started. Gallery, camera and crop answers are fed in with
 * receiveResult, and the crop screen is run from the intent the avatar screen started. Uploads go
 * to a local GameServer or a small HttpServer whose base URL is passed as the host, and each test
 * waits on the main looper until the Lua log shows an onAvatar payload or a toast appears. After
 * each test the server is stopped and the URL base, domain and repository host are put back.
 */
package com.pritatia.game.common.activities;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.pritatia.game.Game;
import com.pritatia.game.common.context.AppConfig;
import com.pritatia.game.common.document.LTRepository;
import com.pritatia.game.common.picturecrop.CropImage;
import com.pritatia.game.common.requests.SetAvatarRequestJson;
import com.pritatia.game.util.AppBridge;
import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AvatarActivityTest {
    /**
     * Read when the test instance is built, before any test sends its start call, so restore can
     * put the values back afterwards.
     */
    private final String urlBase = AppConfig.getInstance().getURLBase();
    private final String domain = AppConfig.getInstance().getUrlDomain();
    private final String host = LTRepository.getHost();
    /**
     * Set only by serve; tests that use no server or their own HttpServer leave it null, hence the
     * null check in restore.
     */
    private GameServer server;

    @After
    public void restore() {
        if (server != null) {
            server.stop();
        }
        AppConfig.getInstance().setURLBase(urlBase);
        AppConfig.getInstance().setUrlDomain(domain);
        LTRepository.setHost(host);
    }

    @Test
    public void galleryPictureIsCroppedUploadedAndItsUrlSentToLua() throws Exception {
        String base = serve();
        AvatarActivity avatar = avatar("0", base, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // With type "0" and both storage permissions already granted, the gallery pick is started
        // at once, with no permission request first.
        IntentForResult pick = shadowOf(avatar).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        Uri picture = Uri.fromFile(picture(File.createTempFile("pic", ".png"), 300, 200));
        shadowOf(avatar).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // The crop screen is run from the intent the avatar screen started, and the result intent
        // it set is fed back as the crop answer.
        shadowOf(avatar).receiveResult(new Intent(avatar, CropImage.class), Activity.RESULT_OK,
                shadowOf(crop(avatar)).getResultIntent());

        Game.await(() -> Game.answer("onAvatar") != null);
        // The 300x200 picture comes back named 200-200, so the crop gives a 200 by 200 square; the
        // \d+ accepts any run of digits after the underscore.
        assertTrue(Game.answer("onAvatar").getString("avatarUrl")
                .matches(base + "avatar/200-200_\\d+\\.jpg"));
        assertTrue(avatar.isFinishing());
    }

    @Test
    public void aCropAnsweredWithAContentUriUploadsTheFileItsDataColumnNames() throws Exception {
        String base = serve();
        AvatarActivity avatar = avatar("0", base, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        File picture = picture(File.createTempFile("pic", ".png"), 300, 300);
        // Registers a provider under authority "pictures" that answers every query with one row
        // whose data column holds the picture's path.
        ContentProviderController.of(new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "_display_name", MediaStore.Images.Media.DATA});
                cursor.addRow(new Object[] {1, "pic.png", picture.getPath()});
                return cursor;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String where, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String where, String[] args) {
                return 0;
            }
        }).create("pictures");

        IntentForResult pick = shadowOf(avatar).getNextStartedActivityForResult();
        shadowOf(avatar).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The crop screen is never run here; its answer is a content URI, so the file has to be
        // found through the provider's data column.
        shadowOf(avatar).receiveResult(new Intent(avatar, CropImage.class), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://pictures/1")));

        Game.await(() -> Game.answer("onAvatar") != null);
        // 300-300 in the name shows that the uploaded file is the 300x300 picture the data column
        // named.
        assertTrue(Game.answer("onAvatar").getString("avatarUrl").matches(base + "avatar/300-300_\\d+\\.jpg"));
    }

    @Test
    public void cameraPhotoGoesThroughTheFileProviderToTheCrop() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Take";
        // Registers a camera activity, so the capture intent resolves to something.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // As on a device, the public Pictures folder lies in external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Type "1" takes the camera path; an empty host is enough because nothing is uploaded in
        // this test.
        AvatarActivity avatar = avatar("1", "", CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);

        IntentForResult take = shadowOf(avatar).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
        Uri output = take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.toString().startsWith("content://com.yq.yqby.haoyouwx.provider/external/"));
        // The content URI path starts with "/external/", exactly 10 characters; dropping them
        // leaves the photo's path relative to external storage.
        File photo = new File(Environment.getExternalStorageDirectory(), output.getPath().substring(10));
        assertTrue(photo.getName().startsWith("yuqi_avatar"));
        // Writes a 300x500 photo where the camera would have saved it.
        picture(photo, 300, 500);

        // The camera answers with no data intent, so the screen has to use the output URI it
        // handed out.
        shadowOf(avatar).receiveResult(take.intent, Activity.RESULT_OK, null);
        Bitmap cropped = BitmapFactory.decodeFile(shadowOf(crop(avatar)).getResultIntent().getData().getPath());
        // A 300x500 photo is cut to 200 by 200, the same size the gallery path yields.
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
    }

    @Test
    public void missingPermissionIsAskedForThenGrantOpensAndRefusalCloses() throws Exception {
        // No permissions are granted here, so opening asks for them instead of starting the
        // gallery.
        AvatarActivity gallery = avatar("0", "");
        PermissionsRequest asked = shadowOf(gallery).getLastRequestedPermission();
        // The gallery asks with request code 3 for write then read storage.
        assertEquals(3, asked.requestCode);
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Once both are granted, the gallery pick starts.
        gallery.onRequestPermissionsResult(3, asked.requestedPermissions, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(gallery).getNextStartedActivityForResult().intent.getAction());

        AvatarActivity camera = avatar("1", "");
        asked = shadowOf(camera).getLastRequestedPermission();
        // The camera asks with request code 2 for three permissions; refusing all three shows the
        // toast and closes the screen.
        assertEquals(2, asked.requestCode);
        camera.onRequestPermissionsResult(2, asked.requestedPermissions, new int[] {PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("拍照功能已禁用"));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void wrongTypeCancelledPickOrUnreadablePictureClosesWithoutUpload() throws Exception {
        // An empty type closes the screen without starting any activity.
        AvatarActivity none = avatar("", "");
        assertTrue(none.isFinishing());
        assertNull(shadowOf(none).getNextStartedActivity());

        AvatarActivity cancelled = avatar("0", "", READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        IntentForResult pick = shadowOf(cancelled).getNextStartedActivityForResult();
        // Clearing the queue means the later null check sees only what was started after the
        // cancel.
        shadowOf(cancelled).clearNextStartedActivities();
        shadowOf(cancelled).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getNextStartedActivity());

        // A crop screen given a path that does not exist answers RESULT_CANCELED already during
        // create.
        CropImage crop = Robolectric.buildActivity(CropImage.class,
                new Intent().putExtra("image-path", "/no/such.png")).create().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }

    @Test
    public void serverErrorShowsItsMessage() throws Exception {
        // The upload call is made directly, with no picture in the request parameters.
        AvatarActivity avatar = avatar("0", serve(), READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // The server refuses an upload without a picture.
        new SetAvatarRequestJson().uploadAvatar(avatar, new RequestParams("userId", "7"),
                Collections.<String, Object>singletonMap("requestId", 3));

        // The answer comes back on the main thread, so the looper has to be run until the toast
        // appears.
        Game.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("没有收到头像文件", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertTrue(avatar.isFinishing());
        // A refused upload sends nothing to the onAvatar listener.
        assertNull(Game.answer("onAvatar"));
    }

    @Test
    public void httpErrorShowsTheServersMessage() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // Every request gets status 500 with a JSON body holding result -2 and a resultDesc
            // text.
            byte[] body = "{\"result\":-2,\"resultDesc\":\"服务器繁忙\"}".getBytes("utf-8");
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        try {
            AvatarActivity avatar = avatar("0", "http://127.0.0.1:" + failing.getAddress().getPort() + "/",
                    READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
            new SetAvatarRequestJson().uploadAvatar(avatar, new RequestParams("userId", "7"),
                    Collections.<String, Object>singletonMap("requestId", 3));

            Game.await(() -> ShadowToast.getLatestToast() != null);
            // The toast shows the body's resultDesc, although the status is an HTTP error.
            assertEquals("服务器繁忙", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        } finally {
            // Stops at once, with no wait for open exchanges.
            failing.stop(0);
        }
    }

    private String serve() throws Exception {
        // Port 0 picks a free port, read back through getPort; files go under the app's cache
        // directory.
        server = new GameServer(0, RuntimeEnvironment.getApplication().getCacheDir());
        server.start();
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /**
     * Returns the avatar screen after create, start and resume, opened for the given type and host
     * with only the given permissions granted.
     */
    private static AvatarActivity avatar(String type, String host, String... permissions) throws Exception {
        // Granted before the screen is built, so the check made while it opens already sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        Activity game = Game.start().get();
        AppBridge.start(Game.call("onStart", "host", host, "domain", "127.0.0.1"));
        // The avatar call makes the game start the avatar screen; its started intent is taken from
        // the game activity below.
        AppBridge.updateAvatar(Game.call("onAvatar", "type", type, "userId", "7", "userToken", "t"));
        return Robolectric.buildActivity(AvatarActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /**
     * Writes a blank PNG of the given size into the file and returns that file.
     */
    private static File picture(File file, int width, int height) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Runs the crop screen the avatar screen started; returns it. */
    private static CropImage crop(Activity avatar) {
        IntentForResult started = shadowOf(avatar).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), started.intent.getComponent().getClassName());
        CropImage crop = Robolectric.buildActivity(CropImage.class, started.intent).create().get();
        // The crop is done during create, so the result code is already RESULT_OK once create
        // returns.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        return crop;
    }
}
