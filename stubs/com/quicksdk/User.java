// Stand-in for the QuickSDK sign-in and billing SDK: sign-in. Login answers with a made-up guest
// account unless a test asked for another answer to the next login.
package com.quicksdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;

import java.util.UUID;

public class User {
    private static final User instance = new User();

    private Listener listener;
    private int guestCount;
    private boolean cancelNext;
    private String failNextMessage;

    public interface Listener {
        void onLoginSuccess(String uid, String token);

        void onLoginFailed(String message);

        void onLoginCancel();

        void onLogout();
    }

    public static User getInstance() {
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // The next login answers onLoginFailed(message).
    public void failNextLogin(String message) {
        failNextMessage = message;
        cancelNext = false;
    }

    // The next login answers onLoginCancel().
    public void cancelNextLogin() {
        cancelNext = true;
        failNextMessage = null;
    }

    /**
     * The activity is ignored and no sign-in screen appears, unlike the QuickSDK, which opens its
     * channel's login.
     */
    public void login(Activity activity) {
        final boolean cancel = cancelNext;
        final String failMessage = failNextMessage;
        cancelNext = false;
        failNextMessage = null;
        guestCount++;
        final String uid = "guest" + guestCount;
        final String token = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (cancel) {
                    listener.onLoginCancel();
                } else if (failMessage != null) {
                    listener.onLoginFailed(failMessage);
                } else {
                    listener.onLoginSuccess(uid, token);
                }
            }
        });
    }

    public void logout(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLogout();
                }
            }
        });
    }

    /**
     * Only logs the role, where the QuickSDK passes it on to the channel.
     */
    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean createRole) {
        Log.i("QuickSDK", "setGameRoleInfo " + roleInfo + " createRole=" + createRole);
    }
}
