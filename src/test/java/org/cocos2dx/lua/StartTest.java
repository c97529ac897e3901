/*
 * Checks under Robolectric how the app starts. It covers the application's setup in the main
 * process and its skip in other processes, and manifest metadata read by LTRepository. It covers
 * the game activity's startup of the SDK components, the Lua bridge and the launch image, and the
 * clearing of cached updates by stored version. It also covers the cutout mode, the WeChat entry
 * activity, and the lifecycle calls passed to the SDK components and Lua. Tests that change
 * process, manifest, file or preference state set it before calling into the app, then read the
 * results from the stubbed engine and SDK classes.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.adjust.sdk.Adjust;
import com.pritatia.game.Game;
import com.pritatia.game.common.context.AppContext;
import com.pritatia.game.common.document.LTRepository;
import com.pritatia.game.common.util.IntentUtils;
import com.pritatia.game.sdk.SdkLoginComponent;
import com.pritatia.game.sdk.SdkChannelComponent;
import com.pritatia.game.sdk.SdkManager;
import com.pritatia.game.sdk.SdkPayComponent;
import com.pritatia.game.util.AppBridge;
import com.quickgamesdk.activity.QGWXEntryActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.yq.yqby.haoyouwx.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Robolectric creates QuickApplication from the manifest and runs its onCreate before the test
     * body, so these values come from that start alone.
     */
    @Test
    public void applicationSetsUpTheMainProcess() {
        QuickApplication app = (QuickApplication) RuntimeEnvironment.getApplication();
        assertEquals("com.yq.yqby.haoyouwx_.intent.action.EXIT", IntentUtils.INTENT_ACTION_EXIT);
        assertSame(app, AppContext.getInstance().getContext());
        // VERSION 1.0.0 is kept to one decimal.
        assertEquals("1.0", LTRepository.getVersion());
        assertEquals("quick", LTRepository.getChannel());
        assertEquals("quick", LTRepository.getSdkType());
        // The Adjust stub has no adid until Adjust.start has been called, so a non-null id shows
        // that application start called it.
        assertNotNull("gameConfig.json enables Adjust", Adjust.getAdid());
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
    }

    /**
     * The metadata is changed in place on the shadow package manager and then read again by
     * calling LTRepository.init; with CHANNEL removed, the SDK type must still come from SDK_TYPE.
     */
    @Test
    public void aManifestWithoutChannelStillGivesTheSdkType() {
        Context app = RuntimeEnvironment.getApplication();
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        meta.remove("CHANNEL");
        meta.putString("SDK_TYPE", "other");
        LTRepository.init(app);
        assertEquals("other", LTRepository.getSdkType());
    }

    @Test
    public void applicationSkipsSetupInOtherProcesses() {
        QuickApplication app = (QuickApplication) RuntimeEnvironment.getApplication();
        // A process list holding only this pid, named as the package plus ":push", makes the app
        // see itself as running outside its main process.
        ActivityManager.RunningAppProcessInfo push = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":push", android.os.Process.myPid(), null);
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(push));
        // The context is cleared first, so a null after onCreate shows that onCreate did not set
        // it again.
        AppContext.getInstance().setContext(null);

        app.onCreate();

        assertNull(AppContext.getInstance().getContext());
    }

    @Test
    public void gameActivityStartsTheSdkAndTheBridge() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File update = new File(app.getFilesDir(), "fish/update/main.lua");
        File icon = new File(app.getFilesDir(), "fish/cache/appicon.png");
        // Both files exist before the activity starts, so their absence afterwards shows startup
        // removed them; the && makes the assertion fail if either mkdirs or createNewFile returns
        // false.
        assertTrue(update.getParentFile().mkdirs() && update.createNewFile());
        assertTrue(icon.getParentFile().mkdirs() && icon.createNewFile());
        // splashView is a static field of AppBridge; it is set to null through reflection so the
        // activity starts without one held over.
        setStatic(AppBridge.class, "splashView", null);

        AppActivity activity = Game.start().get();

        assertSame(activity, AppActivity.getInstance());
        assertSame(activity, SdkManager.getContext());
        assertTrue(SdkManager.getLoginComponent() instanceof QuickLoginComponent);
        assertTrue(SdkManager.getPayComponent() instanceof QuickPayComponent);
        assertTrue(SdkManager.getChannelComponent() instanceof SdkChannelComponent);
        assertEquals("quick", SdkManager.getChannelName());
        assertSame(activity, AppBridge.getGameActivity());
        // The bridge stub logs each dongnanxibei call under the tag Lua as "dongnanxibei" followed
        // by the value, so this shows startup called it with 1.
        assertTrue(Game.lua().contains("dongnanxibei 1"));
        // First run: cached Lua updates and the app icon are gone, and the version is stored.
        assertFalse(update.exists());
        assertFalse(icon.exists());
        assertEquals("1.0.0", activity.getSharedPreferences("kaixin", Context.MODE_PRIVATE)
                .getString("last_app_version", null));
        assertTrue(AppContext.getInstance().getDeviceInfo().getWidthPixels() > 0);
        // The launch image lies over the game view until the first scene is rendered.
        assertEquals(2, activity.getmFrameLayout().getChildCount());
        AppBridge.onFirstSceneRendered(null);
        // The removal may be posted to the main thread, so Game.idle() runs before the count is
        // read.
        Game.idle();
        assertEquals(1, activity.getmFrameLayout().getChildCount());
    }

    @Test
    public void laterRunsKeepCachedUpdatesUntilTheVersionChanges() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes before returning, so the stored version is in place before Game.start()
        // runs.
        app.getSharedPreferences("kaixin", Context.MODE_PRIVATE).edit()
                .putString("last_app_version", "1.0.0").commit();
        File update = new File(app.getFilesDir(), "fish/update/main.lua");
        assertTrue(update.getParentFile().mkdirs() && update.createNewFile());

        // The stored 1.0.0 matches the app's version, so the cached update file must stay.
        Game.start();
        assertTrue(update.exists());

        // An upgrade from 0.9 drops the old version's updates.
        app.getSharedPreferences("kaixin", Context.MODE_PRIVATE).edit()
                .putString("last_app_version", "0.9").commit();
        Game.start();
        assertFalse(update.exists());
    }

    @Test
    public void notchedPhonesDrawIntoTheCutout() {
        // Robolectric resets ShadowBuild values between tests, so this manufacturer does not reach
        // other tests.
        ShadowBuild.setManufacturer("xiaomi");
        AppActivity activity = Game.start().get();
        // SHORT_EDGES lets the window lay out into the cutout on the short edges of the screen.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void weChatEntryIsExportedInThePackagesWxapi() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The WeChat SDK answers to an activity named wxapi.WXEntryActivity under the app's
        // package, so it is looked up by that exact name and must be exported.
        ActivityInfo info = app.getPackageManager().getActivityInfo(
                new ComponentName(app, app.getPackageName() + ".wxapi.WXEntryActivity"), 0);
        assertTrue(info.exported);
        // The app's WXEntryActivity must extend the QuickSDK entry base.
        assertTrue(QGWXEntryActivity.class.isAssignableFrom(WXEntryActivity.class));
    }

    @Test
    public void lifecycleReachesTheComponentsInOrderAndLua() throws Exception {
        ActivityController<AppActivity> game = Game.start();
        final List<String> calls = new ArrayList<String>();
        // initSdk is given recording components, each overriding only the calls this test counts.
        SdkManager.initSdk(game.get(), new SdkChannelComponent() {
            @Override
            public void onPause() {
                calls.add("channel");
            }
        }, new SdkLoginComponent() {
            @Override
            public void onPause() {
                calls.add("login");
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                calls.add("result " + requestCode);
            }
        }, new SdkPayComponent() {
            @Override
            public void onPause() {
                calls.add("pay");
            }
        }, "quick");
        AppContext.getInstance().setScreenChangeCB("onScreen");

        game.pause();
        // onActivityResult is called directly with request code 7; only the login component
        // overrides it, so exactly one "result 7" entry is expected.
        game.get().onActivityResult(7, 0, null);
        game.stop().destroy();

        // Pause must reach login, then pay, then channel, and the result comes after them; this
        // fixes the order in which the activity passes calls on.
        assertEquals("[login, pay, channel, result 7]", calls.toString());
        // The listener name registered with setScreenChangeCB must be answered with status "off"
        // once the activity has paused and stopped.
        assertEquals("off", Game.answer("onScreen").getString("status"));
    }

    /**
     * Writes a static field through reflection, with setAccessible so a private field can be set;
     * a wrong name throws NoSuchFieldException.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
