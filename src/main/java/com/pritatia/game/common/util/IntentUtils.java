/*
 * Holds app-wide notification ids and broadcast action strings, builds picker and camera intents,
 * and posts notifications and sounds. The action string fields stay null until initAction prefixes
 * them with the given package name, so initAction has to run before any sender or receiver reads
 * them. INTENT_ACTION_LOGGED_IN alone starts with a default, which initAction replaces. Both
 * generateNotification overloads wrap the given intent in a PendingIntent keyed by the
 * notification id and post it through NotificationManager, where a later post under the same id
 * replaces the earlier one. The private digit helpers locate the first digit that follows a word
 * in a string.
 */
package com.pritatia.game.common.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import java.lang.reflect.Method;

public class IntentUtils {

    /**
     * Fixed notification ids: 1 to 5 and 10 are all distinct, and NOTIFICATION_ID_PUSH_MSG_MIN
     * sits above every one of them.
     */
    public static final int NOTIFICATION_ID_SYSTEM_NOTICE = 1;

    public static final int NOTIFICATION_ID_AWARD_NOTICE = 2;

    public static final int NOTIFICATION_ID_PUSH_MESSAGE = 4;

    public static final int NOTIFICATION_ID_BUYING_ALARM = 3;

    public static final int NOTIFICATION_ID_AWAKE_NOTICE = 5;

    public static final int NOTIFICATION_ID_UPDATE = 10;

    public static final int NOTIFICATION_ID_PUSH_MSG_MIN = 1000;

    /**
     * Mutable statics, null until initAction assigns them, because each value depends on the
     * package name passed in at runtime.
     */
    public static String INTENT_ACTION_START_PROGRESS_BAR;
    public static String INTENT_ACTION_END_PROGRESS_BAR;

    public static String INTENT_ACTION_VALIDATE_NEW_PHONE;

    public static String INTENT_ACTION_RECHARGE_SUCCESS;

    public static String INTENT_ACTION_THIRD_LOGIN_SUCCESS;

    public static String INTENT_ACTION_NEW_USER;

    public static String INTENT_ACTION_NOT_NEW_USER;

    public static String INTENT_SET_AWARD_PUSH;

    public static String INTENT_ACTION_NOT_BOND_PHONE;

    public static String INTENT_ACTION_DYNAMIC_GAMES;

    public static String INTENT_GROUPBUY_SWITCH_GAMEEN;

    public static String INTENT_ACTION_MISS_BET;

    public static String INTENT_ACTION_LUCKYSQUARE_CHANGED;

    public static String INTENT_ACTION_LIVE_SCORE_CHANGED;
    public static String INTENT_ACTION_MATCHES_CHANGED;

    public static String INTENT_ACTION_EXIT;
    /**
     * This default uses a fixed prefix and a different suffix from what initAction assigns, so a
     * value captured before initAction will not equal one read after it.
     */
    public static String INTENT_ACTION_LOGGED_IN = "com.pritatia.intent.action.INTENT_ACTION_LOGGED_IN";
    public static String INTENT_ACTION_LOGGED_OUT;
    public static String INTENT_ACTION_GETUSERINFO;

    public static String INTENT_ACTION_EXTERNAL_LAUNCH;

    public static String INTENT_ACTION_JUMP_TO_LOGIN_PAGE;

    public static String INTENT_ACTION_SHOW_JCZQ_SCORE_SETTING;

    public static String INTENT_ACTION_REFRESH_LIST;
    public static String INTENT_ACTION_REFRESH_ACCOUNT;

    public static String INTENT_ACTION_VIEW_NOTICE;

    public static String INTENT_ACTIVITY_STATE_CHANGED;
    public static String INTENT_ACTIVITY_ENTRY_CLICKED;

    public static String INTENT_ACTION_CLOSE_SPOT;
    public static String INTENT_ACTION_CLOSE_PAYUNITED;

    public static String INTENT_ACTION_PAY_SUCCESS;
    public static String INTENT_ACTION_PAY_SUCCESS_WEIXIN;

    public static String INTENT_ACTION_ORDER_STATUS_CHANGED;
    public static String INTENT_ACTION_ORDER_DELETE_SUCCESS;

    public static String INTENT_ACTION_CREATE_NICKNAME_OK;

    public static String INTENT_COUPON_ACTIVITY_BUY_SUCCESS;
    public static String INTENT_COUPON_EXCHANGE_SUCCESS;
    public static String INTENT_COUPON_OUT_OF_DATE;

    public static String INTENT_ACTION_TAKE_LUCKCOUPON_SUCCESS;

    public static String INTENT_ACTION_WEIBO_SHARE_RESULT;
    public static String INTENT_ACTION_WEIXIN_SHARE_RESULT;
    public static String INTENT_ACTION_YIXIN_SHARE_RESULT;

    public static String INTENT_ACTION_CHANGE_PASSWORD;

    public static String INTENT_ACTION_REFRESH_TAB_HALL;

    public static String INTENT_ACTION_REFRESH_TAB_GROUP_BUY;

    public static String INTENT_ACTION_REFRESH_TAB_AWARD_LIST;

    public static String INTENT_ACTION_REFRESH_TAB_ORDER_LIST;

    public static String INTENT_ACTION_REFRESH_TAB_DISCOVER;

    public static String INTENT_ACTION_REFRESH_GROUP_LIST;

    public static String INTENT_JIAJIANG_PROMPT_SHOW;

    public static String INTENT_ACTION_INSTALL_APP;

    public static String INTENT_ACTION_WORLDCUP_LUCK_SWITCH;

    public static String INTENT_ACTION_CLOSE_BETTING;
    public static String INTENT_ACTION_CLOSE_BALANCE;

    public static String INTENT_PAY_SUCCESS_GUIDE;

    public static String INTENT_HAS_NEW_ACTIVITY;

    public static String INTENT_QQ_WAP_LOGIN;

    public static String INTENT_WX_CLIENT_LOGIN;

    public static String INTENT_PHONE_STATE;

    public static String INTENT_QQ_LOGIN;

    public static String INTENT_WX_LOGIN;

    /**
     * Builds each action as packageName plus a suffix and overwrites every field on each call, so
     * calling it again with another package changes all actions at once. Broadcasts match on the
     * exact string, so senders and receivers should read these fields rather than rebuild the
     * text.
     */
    public static void initAction(String packageName) {
        INTENT_ACTION_EXIT = packageName + ".intent.action.EXIT";

        INTENT_ACTION_LOGGED_IN = packageName + ".intent.action.LOGGED_IN";

        INTENT_ACTION_LOGGED_OUT = packageName + ".intent.action.LOGGED_OUT";

        INTENT_ACTION_GETUSERINFO = packageName + ".intent.action.GET_USERINFO";

        INTENT_ACTION_EXTERNAL_LAUNCH = packageName + ".intent.action.EXTERNAL_LAUNCH";

        INTENT_ACTION_START_PROGRESS_BAR = packageName + ".intent.action.START_PROGRESS_BAR";

        INTENT_ACTION_END_PROGRESS_BAR = packageName + ".intent.action.END_PROGRESS_BAR";

        // The suffix is JUMP_TO_PAGE, which does not mirror the field name; anything filtering on
        // the raw string must use this text.
        INTENT_ACTION_JUMP_TO_LOGIN_PAGE = packageName + ".intent.action.JUMP_TO_PAGE";

        INTENT_ACTION_SHOW_JCZQ_SCORE_SETTING = packageName + ".intent.action.SHOW_JCZQ_SCORE_SETTING";

        INTENT_ACTION_REFRESH_LIST = packageName + ".intent.action.REFRESH_LIST";

        INTENT_ACTION_REFRESH_ACCOUNT = packageName + ".intent.action.REFRESH_ACCOUNT";

        INTENT_ACTION_VIEW_NOTICE = packageName + ".intent.action.VIEW_NOTICE";

        // These two coupon actions use the .intent. prefix without .action., unlike
        // COUPON_OUT_OF_DATE further down.
        INTENT_COUPON_EXCHANGE_SUCCESS = packageName + ".intent.COUPON_EXCHANGE_SUCCESS";

        INTENT_COUPON_ACTIVITY_BUY_SUCCESS = packageName + ".intent.COUPON_ACTIVITY_BUY_SUCCESS";

        INTENT_ACTION_CLOSE_SPOT = packageName + ".intent.action.CLOSE_SPOT";

        INTENT_ACTION_PAY_SUCCESS = packageName + ".intent.action.PAY_SUCCESS";
        INTENT_ACTION_PAY_SUCCESS_WEIXIN = packageName + ".intent.action.PAY_SUCCESS_WEIXIN";
        INTENT_ACTION_CLOSE_PAYUNITED = packageName + ".intent.action.CLOSE_PAYUNITED";

        INTENT_ACTION_MISS_BET = packageName + ".intent.action.MISS_BET";

        INTENT_ACTION_ORDER_STATUS_CHANGED = packageName + ".intent.action.ORDER_STATUS_CHANGED";

        // The suffix is spelled CTREATE_NICKNAME_OK, and a receiver matching the literal must use
        // that exact spelling.
        INTENT_ACTION_CREATE_NICKNAME_OK = packageName + ".intent.action.CTREATE_NICKNAME_OK";

        INTENT_ACTION_REFRESH_GROUP_LIST = packageName + ".intent.action.REFRESH_GROUP_LIST";

        INTENT_ACTION_NEW_USER = packageName + ".intent.action.NEW_USER";

        // The suffix is BOND_PHONE, with no NOT in it.
        INTENT_ACTION_NOT_BOND_PHONE = packageName + ".intent.action.BOND_PHONE";

        INTENT_ACTION_ORDER_DELETE_SUCCESS = packageName + ".intent.action.ORDER_DELETE_SUCCESS";

        // The suffix is RECHARGE_ALIPAY_SUCCESS rather than the field name.
        INTENT_ACTION_RECHARGE_SUCCESS = packageName + ".intent.action.RECHARGE_ALIPAY_SUCCESS";

        INTENT_ACTION_THIRD_LOGIN_SUCCESS = packageName + ".intent.action.THIRD_LOGIN_SUCCESS";

        INTENT_ACTION_TAKE_LUCKCOUPON_SUCCESS = packageName + ".intent.action.TAKE_LUCKCOUPON_SUCCESS";

        INTENT_ACTION_CHANGE_PASSWORD = packageName + ".intent.action.CHANGE_PASSWORD";

        INTENT_ACTION_REFRESH_TAB_HALL = packageName + ".intent.action.REFRESH_HALL";

        INTENT_ACTION_REFRESH_TAB_GROUP_BUY = packageName + ".intent.action.REFRESH_GROUP_BUY";

        INTENT_ACTION_REFRESH_TAB_AWARD_LIST = packageName + ".intent.action.REFRESH_AWARD_LIST";

        INTENT_ACTION_REFRESH_TAB_ORDER_LIST = packageName + ".intent.action.REFRESH_ORDER_LIST";

        // The suffix is just DISCOVER, not REFRESH_DISCOVER.
        INTENT_ACTION_REFRESH_TAB_DISCOVER = packageName + ".intent.action.DISCOVER";

        INTENT_ACTION_DYNAMIC_GAMES = packageName + ".intent.action.DYNAMIC_GAMES";

        INTENT_ACTION_NOT_NEW_USER = packageName + ".intent.action.NOT_NEW_USER";

        INTENT_ACTION_VALIDATE_NEW_PHONE = packageName + ".intent.action.VALIDATE_NEW_PHONE";

        INTENT_ACTION_MATCHES_CHANGED = packageName + ".intent.action.MATCHES_CHANGED";

        INTENT_ACTION_LIVE_SCORE_CHANGED = packageName + ".intent.action.LIVE_SCORE_CHANGED";

        INTENT_ACTION_WEIBO_SHARE_RESULT = packageName + ".intent.action.WEIBO_SHARE_RESULT";
        INTENT_ACTION_WEIXIN_SHARE_RESULT = packageName + ".intent.action.WEIXIN_SHARE_RESULT";
        INTENT_ACTION_YIXIN_SHARE_RESULT = packageName + ".intent.action.YIXIN_SHARE_RESULT";

        INTENT_ACTION_LUCKYSQUARE_CHANGED = packageName + ".intent.action.LUCKYSQUARE_CHANGED";

        INTENT_ACTIVITY_STATE_CHANGED = packageName + ".intent.action.ACTIVITY_STATE_CHANGED";
        INTENT_ACTIVITY_ENTRY_CLICKED = packageName + ".intent.action.ACTIVITY_ENTRY_CLICKED";

        INTENT_JIAJIANG_PROMPT_SHOW = packageName + ".intent.action.JIAJIANG_PROMPT_SHOW";

        INTENT_COUPON_OUT_OF_DATE = packageName + ".intent.action.COUPON_OUT_OF_DATE";

        INTENT_GROUPBUY_SWITCH_GAMEEN = packageName + ".intent.action.GROUPBUY_SWITCH_GAMEEN";

        INTENT_ACTION_INSTALL_APP = packageName + ".intent.action.INSTALL_APP";

        INTENT_SET_AWARD_PUSH = packageName+".intent.action.SET_AWARD_PUSH";

        INTENT_ACTION_WORLDCUP_LUCK_SWITCH = packageName+".intent.action.WORLDCUP_LUCK_SWITCH";

        INTENT_ACTION_CLOSE_BETTING = packageName+".intent.action.CLOSE_BETTING";

        INTENT_ACTION_CLOSE_BALANCE = packageName+".intent.action.CLOSE_BALANCE";

        INTENT_PAY_SUCCESS_GUIDE = packageName+".intent.action.PAY_SUCCESS_GUIDE";

        INTENT_HAS_NEW_ACTIVITY = packageName+".intent.action.HAS_NEW_ACTIVITY";

        INTENT_QQ_WAP_LOGIN = packageName+".intent.action.QQ_WAP_LOGIN";

        INTENT_WX_CLIENT_LOGIN = packageName+".intent.action.WX_CLIENT_LOGIN";

        INTENT_PHONE_STATE = packageName+".intent.action.PHONE_STATE";

        // The QQ and WX login actions carry the suffixes WX_QQ_LOGIN and WX_WX_LOGIN, which are
        // distinct from QQ_WAP_LOGIN and WX_CLIENT_LOGIN above.
        INTENT_QQ_LOGIN = packageName+".intent.action.WX_QQ_LOGIN";

        INTENT_WX_LOGIN = packageName+".intent.action.WX_WX_LOGIN";

    }

    /**
     * Builds a GET_CONTENT request for any image type, with crop extras asking for a square 60 by
     * 60 result; these extras are plain key-value pairs that the picking app may read or ignore.
     */
    public static Intent getPickPhotoIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");

        // Crop properties
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 60);
        intent.putExtra("outputY", 60);

        // Asks for the cropped bitmap to come back inside the result intent rather than as a file.
        intent.putExtra("return-data", true);

        return intent;
    }

    /**
     * No EXTRA_OUTPUT is set, so the camera app returns only a small thumbnail bitmap in the
     * result's data extra.
     */
    public static Intent getCameraCaptureIntent() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    /**
     * Plays the default notification sound on the notification stream; a missing default, a null
     * Ringtone or any exception ends it silently with nothing played.
     */
    public static void playNotificationSound(Context context) {

        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (notification == null) {
                return;
            } else {
                Ringtone r = RingtoneManager.getRingtone(context, notification);
                if (r == null) {
                    return;
                }
                r.setStreamType(AudioManager.STREAM_NOTIFICATION);
                r.play();
            }
        } catch (Exception e) {
        }
    }

    @SuppressLint("NewApi")
    public static void generateNotification(Context context, int notificationId, int smallIconResId,
                                            String ticker, String title, Intent intent) {
        // Null title and ticker become empty strings and a null intent becomes an empty Intent, so
        // neither the builders nor PendingIntent receive null for them.
        if (title == null) {
            title = "";
        }
        if (null == ticker) {
            ticker = "";
        }

        if (null == intent) {
            intent = new Intent();
        }
        // The notification id is the request code, and each post updates that id's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // This compat build carries no content text; below Jelly Bean it is completed by
        // reflection, and otherwise it is discarded and rebuilt by the framework builder.
        Notification notification = new NotificationCompat.Builder(context).setSmallIcon(smallIconResId)
                .setContentTitle(title).setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent)
                .setAutoCancel(true).build();

        // Below API 16 setLatestEventInfo is looked up by reflection to set the title, the ticker
        // as content text and the content intent; a lookup or invoke failure leaves the
        // notification without that text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Class noti = notification.getClass();

            try {
                Method m = noti.getDeclaredMethod("setLatestEventInfo", Context.class, CharSequence.class,
                        CharSequence.class, PendingIntent.class);
                m.invoke(notification, context, title, ticker, pendingIntent);
            } catch (Exception e) {
                // ignore exception when it is running on older os;
            }
        } else {
            // Notification.Builder.build() exists from API 16, which this branch guarantees and
            // the NewApi suppression allows; the ticker is shown only as content text, since
            // setTicker is never called.
            Notification.Builder builder = new Notification.Builder(context);
            notification = builder.setAutoCancel(true).setContentTitle(title).setContentText(ticker)
                    .setContentIntent(pendingIntent).setSmallIcon(smallIconResId).setWhen(System.currentTimeMillis())
                    .build();
        }

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * This variant marks the notification ongoing as asked. It uses the ticker as both ticker and
     * content text, and swallows any exception from building or posting.
     */
    @SuppressLint("NewApi")
    public static void generateNotification(Context context, int notificationId, int smallIconResId,
                                            String ticker, String title, Intent intent, boolean isOngoing) {
        // Unlike the other overload, a null ticker is not replaced and goes to setTicker and
        // setContentText as it is.
        if (title == null) {
            title = "";
        }

        if (null == intent) {
            intent = new Intent();
        }
        // The PendingIntent is made outside the try, so a failure here reaches the caller, while
        // failures in building or posting do not.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder;
        try {
            builder = new NotificationCompat.Builder(context).setSmallIcon(smallIconResId).setTicker(ticker)
                    .setContentTitle(title).setContentText(ticker).setContentIntent(pendingIntent)
                    .setAutoCancel(true).setOngoing(isOngoing);
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, builder.build());
        } catch (Exception e) {
        }
    }

    /**
     * Returns the index of the first digit found from three characters past where word starts in
     * s, and throws IllegalArgumentException when word is absent. For s "abc: 12" and word "abc",
     * scanning starts at index 3 (':'), passes the space and returns 5. If no digit follows,
     * substring runs past the end and throws StringIndexOutOfBoundsException.
     */
    private static int indexOfFirstAwardNumberDigit(String s, String word) {
        int start = s.indexOf(word);
        if (start == -1) {
            start = s.indexOf(word);
            if (start == -1) {
                throw new IllegalArgumentException();
            }
        }
        // The offset is always three characters from the start of word, whatever word's length.
        start += 3;
        // Each pass tests one character and advances start, so when the loop ends start sits one
        // past the digit, hence the -1 on return.
        while (!IntentUtils.isDigit(s.substring(start, ++start))) {
            ;
        }
        return (start - 1);
    }

    /**
     * Treats s as a digit when Integer.parseInt accepts it; for the single characters passed
     * above, that means any decimal digit, including non-ASCII Unicode digits that Character.digit
     * recognizes.
     */
    private static boolean isDigit(String s) {
        try {
            Integer.parseInt(s);
        } catch (final NumberFormatException e) {
            return false;
        }
        return true;
    }

}
