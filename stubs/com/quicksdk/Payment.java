// Stand-in for the QuickSDK sign-in and billing SDK: billing. A payment answers unpaid unless a
// test set it paid; a test can also make the next payment answer cancelled.
package com.quicksdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
    private static final Payment instance = new Payment();

    private Listener listener;
    private boolean paid;
    private boolean cancelNext;

    public interface Listener {
        void onPaySuccess(String orderId);

        void onPayCancel(String orderId);

        void onPayFailed(String orderId, String message);
    }

    public static Payment getInstance() {
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // Whether payments answer paid (false by default).
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    // The next payment answers onPayCancel.
    public void cancelNextPay() {
        cancelNext = true;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        final String orderId = orderInfo.getCpOrderID();
        final boolean cancel = cancelNext;
        final boolean isPaid = paid;
        cancelNext = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (cancel) {
                    listener.onPayCancel(orderId);
                } else if (isPaid) {
                    listener.onPaySuccess(orderId);
                } else {
                    listener.onPayFailed(orderId, "未支付");
                }
            }
        });
    }
}
