/*
 * Sets up the game activity. It creates the Quick login and pay components, registers them with
 * SdkManager for the channel from LTRepository, and routes the Quick SDK's user and payment
 * callbacks into them. It then fills the shared device info and image path and hands itself to
 * AppBridge. Each later lifecycle step goes to SdkManager and, for resume, pause and destroy, to
 * AppBridge as well, always after the superclass call.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.quicksdk.Payment;
import com.quicksdk.User;
import com.pritatia.game.common.context.AppContext;
import com.pritatia.game.common.context.DeviceInfo;
import com.pritatia.game.common.document.LTRepository;
import com.pritatia.game.common.image.LocalImageManager;
import com.pritatia.game.sdk.SdkChannelComponent;
import com.pritatia.game.sdk.SdkManager;
import com.pritatia.game.util.AppBridge;
import com.pritatia.game.util.NotchUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game activity: creates the SDK components and the bridge, and forwards its lifecycle to them.
 */
public class AppActivity extends Cocos2dxActivity {
    private static AppActivity instance;

    public static AppActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance returns null until the first onCreate reaches this line.
        instance = this;
        NotchUtil.initNotch(this);

        // Final so the listener classes below can call the same objects SdkManager was given.
        final QuickLoginComponent loginComponent = new QuickLoginComponent();
        final QuickPayComponent payComponent = new QuickPayComponent();
        String channel = LTRepository.getChannel();
        // SdkChannelComponent's defaults are this channel's behaviour.
        SdkManager.initSdk(this, new SdkChannelComponent() {}, loginComponent, payComponent, channel);
        User.getInstance().setListener(new User.Listener() {
            @Override
            public void onLoginSuccess(String uid, String token) {
                // The Quick id is stored in the bridge before the login component runs, so it is
                // already set when success is handled.
                AppBridge.setQuickId(uid);
                loginComponent.onLoginSdkSuccess(uid, token);
            }

            @Override
            public void onLoginFailed(String message) {
                loginComponent.onLoginSdkFail(message);
            }

            @Override
            public void onLoginCancel() {
                loginComponent.onLoginCancel();
            }

            @Override
            public void onLogout() {
                loginComponent.letUserLogout();
            }
        });
        Payment.getInstance().setListener(new Payment.Listener() {
            @Override
            public void onPaySuccess(String orderId) {
                payComponent.onSdkPaySuccess(orderId);
            }

            @Override
            public void onPayCancel(String orderId) {
                // A cancel reaches the pay component as a failure with an empty message and the
                // flag true; a real failure passes the SDK message and false. Order ids are not
                // forwarded.
                payComponent.onSdkPayFail("", true);
            }

            @Override
            public void onPayFailed(String orderId, String message) {
                payComponent.onSdkPayFail(message, false);
            }
        });

        // Device info for requests: network, APN, device id and screen size.
        DeviceInfo deviceInfo = AppContext.getInstance().getDeviceInfo();
        deviceInfo.setNetworkConnectivity(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        deviceInfo.setWidthPixels(metrics.widthPixels);
        deviceInfo.setHeightPixels(metrics.heightPixels);
        // Trailing slash included, inside the app's private files directory.
        LocalImageManager.setPath(getFilesDir().getPath() + "/images/");

        // Done last, once the SDKs and device info are ready.
        AppBridge.setGameActivity(this, channel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkManager.onResume();
        AppBridge.onGameActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkManager.onPause();
        AppBridge.onGameActivityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkManager.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkManager.onDestroy();
        AppBridge.onGameActivityDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to SdkManager, whatever the request code.
        SdkManager.onActivityResult(requestCode, resultCode, data);
    }
}
