/*
 * Serves as the static Java side of a Lua bridge for a cocos2d-x game. Lua calls the public
 * methods with a JSONObject request, and many of them add fields to that same object and pass it
 * back through PSJNIHelper.callLuaFunction, so Lua gets its own request back with results added.
 * setGameActivity must run first, since nearly every method reads the shared gameActivity or the
 * APK downloader that call creates. Activity resume and pause register and drop telephony and
 * battery listeners, which keep signalLevel and batteryPercentage current for
 * networkAndBatteryInfo. Other calls open web, avatar, mail and support screens, read device and
 * network details, handle the clipboard, files and a cached icon, and convert JSON trees into Java
 * collections.
 */
package com.pritatia.game.util;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.adjust.sdk.Adjust;
import com.common.lib.R;
import com.pritatia.LDNetDiagnoService.PingTask;
import com.pritatia.game.common.activities.AvatarActivity;
import com.pritatia.game.common.activities.NPWebViewActivity;
import com.pritatia.game.common.activities.WebViewActivity;
import com.pritatia.game.common.context.AppConfig;
import com.pritatia.game.common.context.AppContext;
import com.pritatia.game.common.context.AppLog;
import com.pritatia.game.common.context.DeviceInfo;
import com.pritatia.game.common.document.LTRepository;
import com.pritatia.game.common.types.UserSession;
import com.pritatia.game.common.util.APKDownloader;
import com.common.push.util.Tools;
import com.pritatia.game.sdk.SdkManager;
import com.pritatia.game.util.dataCollection.DataCollectionAdjust;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.utils.PSJNIHelper;
import org.cocos2dx.utils.PSNative;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// APP层 桥接方法（给cocos2dx调用）
public class AppBridge {
    /**
     * Created by setGameActivity, so checkDownLoadAPK and installDownLoadAPK need that call to
     * have happened first.
     */
    private static APKDownloader loader;
    // 记录上次运行的APP版本
    private static String LAST_APP_VERSION_KEY = "last_app_version";
    /**
     * Non-null only between registerListeners and unregisterListeners; unregister sets it back to
     * null, so each resume builds a fresh instance.
     */
    private static MyPhoneStateListener phoneStateListener;
    /**
     * Same life cycle as phoneStateListener: built on resume and set back to null on pause.
     */
    private static MyBatteryStateReciever batteryListener;
    /**
     * Read by nearly every method for system services, intents and the frame layout; it is null
     * until setGameActivity runs, so earlier calls fail.
     */
    private static Cocos2dxActivity gameActivity;
    /**
     * Channel string given to setGameActivity; getChannel and getPhoneInfo report it to Lua.
     */
    private static String mchannel = "";
    /**
     * Last level computed by MyPhoneStateListener; it stays 0 until the first signal callback and
     * keeps its last value while the listeners are off.
     */
    private static int signalLevel;
    /**
     * A fraction from 0 to 1, not a percent; it is 0.0 until the first battery broadcast arrives.
     */
    private static double batteryPercentage;
    /**
     * Set from outside through setQuickId; while it is null, putOpt in getPhoneInfo leaves the key
     * out.
     */
    private static String quickId;
    /**
     * Handle of the one Lua function registered for device info changes, retained through
     * PSJNIHelper so it stays callable until it is replaced.
     */
    private static String deviceInfoCallback;
    /**
     * Also acts as a guard: once it is set, showSplash adds nothing more.
     */
    private static ImageView splashView;


    /**
     * Must run before any other bridge call. The activity and channel are stored first because the
     * downloader, the update-path check and the splash all use gameActivity.
     */
    public static void setGameActivity(Cocos2dxActivity gameActivity,String channel) {
        AppBridge.gameActivity = gameActivity;
        mchannel = channel;
        init();
        createAPKDownloader();
        checkUpdatePath();
        showSplash();
    }

    private static void init() {
        Cocos2dxLuaJavaBridge.dongnanxibei(1);
    }

    // 开始游戏
    public static void start(JSONObject message) {
        // Server settings from the request are applied before getPhoneInfo fills the same object,
        // and only then is the reply sent, so Lua gets the request back with device fields added.
        setHTTPPublicParams(message);
        getPhoneInfo(message);
        PSJNIHelper.callLuaFunction(message);
    }

    // 发起本地推送
    public static void registerLocalPush(JSONObject message) {

    }

    // 取消本地推送
    public static void cancelLocalPush(JSONObject message) {
    }

    // 取消所有本地推送
    public static void cancelAllLocalPush(JSONObject message) {
    }

    // 设备信息更变
    public static void registerInfoUpdateListener(JSONObject message) {
        // The earlier handle is released before the new one is retained, so at most one listener
        // is held and a replaced one is not kept alive on the Lua side.
        if (deviceInfoCallback != null) {
            PSJNIHelper.releaseFunction(deviceInfoCallback);
            deviceInfoCallback = null;
        }
        // optString gives "" when "listener" is missing, and that empty id is still retained.
        deviceInfoCallback = message.optString("listener");
        PSJNIHelper.retainFunction(deviceInfoCallback);
    }

    /**
     * Does nothing until Lua has registered a listener through registerInfoUpdateListener.
     */
    public static void onDeviceInfoChange(Map<String, String> infoMap) {
        if (deviceInfoCallback == null) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("listener", deviceInfoCallback);
            // Map entries are put after "listener", so an entry with that key would replace the
            // callback id.
            for (Map.Entry<String, String> entry : infoMap.entrySet()) {
                result.put(entry.getKey(), entry.getValue());
            }
            PSJNIHelper.callLuaFunction(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void share(JSONObject message) {

    }

    // 游戏透传信息
    public static void pushDataBottom(JSONObject params) {
        GameData.setLuaInfoMap(params);
    }

    // 打开客服
    public static void openCustomerService(JSONObject params){
        // Fields missing from params become empty strings through optString and are passed on
        // unchanged.
        String clientId = params.optString("userId");
        String nickName = params.optString("userName");
        String description = params.optString("desc");
        String sdkToken = params.optString("sdkToken");
        String domain = params.optString("UDESK_DOMAIN");
        String secretKey = params.optString("UDESK_SECRETKEY");
        String appId = params.optString("UDESK_APPID");
        //初始化SDK
        UdeskSDKManager.getInstance().initApiKey(gameActivity,domain, secretKey, appId);

        // 使用自定义参数 Map 为其各字段赋值
        Map<String,String> info = new HashMap<String, String>();
        // The same sdkToken goes into this map and is also passed to entryChat below.
        info.put("sdk_token",sdkToken);//设置用户唯一标识
        info.put("nick_name",nickName);//设置用户名称
        info.put("description",description);//用户备注
        info.put("customer_token",clientId);//客户自定义字段
        //自定义设置
        UdeskConfig.Builder builder=new UdeskConfig.Builder();
        // The map becomes the default user info for the chat; the voice, photo and camera options
        // are turned on after it.
        builder.setDefualtUserInfo(info);
        // 开启语音
        builder.setUseVoice(true);
        // 开启拍照功能
        builder.setUsephoto(true) ;
        //开启使用摄像功能
        builder.setUsecamera(true);
        // 进入客服
        UdeskSDKManager.getInstance().entryChat(gameActivity,builder.build(),sdkToken);
    }

    public static Cocos2dxActivity getGameActivity() {
        return gameActivity;
    }

    /**
     * Lua is told the screen is on before the listeners are registered again; registration happens
     * on every resume because pause drops them.
     */
    public static void onGameActivityResume() {
        AppBridge.onScreenStateChange("on");
        registerListeners();
    }


    /**
     * Listeners are dropped while paused, so signalLevel and batteryPercentage keep their last
     * values until the next resume.
     */
    public static void onGameActivityPause() {
        AppBridge.onScreenStateChange("off");
        unregisterListeners();
    }

    public static void onGameActivityDestroy() {

    }

    // 退出游戏
    public static void onExit() {

    }


    /**
     * Combines the cached signal and battery values with a live Wi-Fi level and network type, for
     * example signalLevel 3, batteryPercentage 0.45, wifiLevel 2. The reply is sent even if a put
     * fails, carrying whatever fields were set.
     */
    public static void networkAndBatteryInfo(JSONObject message) {
        try {
            message.put("signalLevel", signalLevel);
            message.put("batteryPercentage", batteryPercentage);
            message.put("wifiLevel", getWifiLevel());
            message.put("networkType", PSNative.getNetworkType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        PSJNIHelper.callLuaFunction(message);
    }

    private static void registerListeners() {
        if (phoneStateListener == null) {
            phoneStateListener = new MyPhoneStateListener();
        }
        TelephonyManager telephonyManager = (TelephonyManager) gameActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_SIGNAL_STRENGTHS starts the callbacks into MyPhoneStateListener.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        if (batteryListener == null) {
            batteryListener = new MyBatteryStateReciever();
        }
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
        // right after registering, not only on the next change.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        gameActivity.registerReceiver(batteryListener, filter);
    }

    private static void unregisterListeners() {
        if (phoneStateListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager) gameActivity.getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_NONE stops all callbacks for this listener.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }

        if (batteryListener != null) {
            // unregisterReceiver throws for a receiver that is not registered; the null check,
            // together with nulling the field, keeps a pause with no prior resume from reaching
            // it.
            gameActivity.unregisterReceiver(batteryListener);
            batteryListener = null;
        }
    }

    /**
     * Turns each signal update into a level through MySignalStrength and stores it in the shared
     * signalLevel field.
     */
    private static class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            MySignalStrength sStrength = new MySignalStrength(signalStrength);
            signalLevel = sStrength.getLevel();
        }
    }

    private static class MyBatteryStateReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The -1 defaults mark missing extras. A missing or zero scale leaves the previous
            // value, which also avoids a division by zero. Example: level 45 and scale 100 give
            // 0.45.
            int level = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);
            if (level >= 0 && scale > 0) {
                batteryPercentage = level * 1.0 / scale;
            }
        }
    }

    /**
     * Maps the current Wi-Fi RSSI in dBm to 0, 1, 2 or 4; level 3 is never returned. Example: -65
     * lies between -51 and -70 and gives 2, while -85 or any positive value gives 0.
     */
    private static int getWifiLevel() {
        WifiManager wifiManager = (WifiManager) gameActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int rssi = wifiManager.getConnectionInfo().getRssi();
        if (rssi <= 0 && rssi >= -50) {
            return 4;
        } else if (rssi < -50 && rssi >= -70) {
            return 2;
        } else if (rssi < -70 && rssi >= -80) {
            return 1;
        }
        return 0;
    }

    public static void onFirstSceneRendered(JSONObject message) {
        // Removes the launch image through Cocos2dxActivity; the splashView added by showSplash is
        // a separate view that this call does not touch.
        Cocos2dxActivity.removeLaunchImage();
    }

    /**
     * On a run with no stored version, or one stored by another versionName, cached Lua updates
     * and the cached app icon are deleted, so files from an earlier install or version are not
     * reused. The current versionName is then stored.
     */
    private static void checkUpdatePath() {
        Log.d("AppBridge", "checkUpdatePath");
        try {
            // The version key lives in the private "kaixin" preferences file.
            SharedPreferences shared = gameActivity.getSharedPreferences("kaixin", gameActivity.MODE_PRIVATE);
            String lastVersion = shared.getString(LAST_APP_VERSION_KEY, null);

            PackageManager pm = Cocos2dxActivity.getContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(Cocos2dxActivity.getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            String currentVersion = packageInfo.versionName;

            // A null lastVersion means a first run or cleared data, and it is handled the same way
            // as a version change.
            if (lastVersion == null || !lastVersion.equals(currentVersion)) {
                Log.d("AppBridge", "lastVersion " + lastVersion + " cleared");
                String filesPath = gameActivity.getFilesDir().getAbsolutePath() + "/";
                String luaUpdatePath = filesPath + GameData.writableFolderName + "/update";
                recursionDeleteFile(new File(luaUpdatePath));

                // Same path that getAppIconPath caches into, so the icon is regenerated on the
                // next request after an upgrade.
                String iconPath = gameActivity.getFilesDir().getAbsolutePath() + "/" + GameData.writableFolderName + "/cache/appicon.png";
                recursionDeleteFile(new File(iconPath));
            } else {
                Log.d("AppBridge", "lastVersion " + lastVersion);
            }

            Log.d("AppBridge", "currentVersion " + currentVersion);

            // The version is written on every run, changed or not. commit writes synchronously, so
            // the stored value is in place before the method returns.
            SharedPreferences.Editor editor = shared.edit();
            editor.putString(LAST_APP_VERSION_KEY, currentVersion);
            editor.commit();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works depth first: children go before their directory because File.delete only removes empty
     * directories. A path that does not exist is neither a file nor a directory and is left alone,
     * and failed deletes are ignored.
     */
    private static void recursionDeleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();

            // listFiles returns null on an I/O error; the directory delete is then tried directly.
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }

            for (File f : childFile) {
                recursionDeleteFile(f);
            }
            file.delete();
        }
    }

    private static void createAPKDownloader() {
        loader = new APKDownloader(gameActivity, "");
    }
    //检查apk更新
    public static void checkDownLoadAPK(JSONObject params) {
        // Both values are passed on as they are; missing keys become "".
        String fileMD5 = params.optString("fileMD5");
        String fileUrl = params.optString("fileUrl");
        loader.checkDownLoadAPK(fileMD5, fileUrl);
    }
    //安装apk更新
    public static void installDownLoadAPK(JSONObject params) {
        String fileMD5 = params.optString("fileMD5");
        String fileUrl = params.optString("fileUrl");
        loader.installDownLoadAPK(fileMD5, fileUrl);
    }
    //获取渠道
    public static void getChannel(JSONObject message) {
        try {
            // putOpt skips null values, so a null channel would leave the key out rather than
            // fail.
            message.putOpt("channel", mchannel);
            message.putOpt("deviceManufacturer", android.os.Build.MANUFACTURER);
            message.putOpt("deviceModel", android.os.Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Replies even if one of the puts failed.
        PSJNIHelper.callLuaFunction(message);
    }
    //获取手机信息
    private static void getPhoneInfo(JSONObject message) {

        WifiManager wifiManager = (WifiManager) gameActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String macAddress = wifiManager.getConnectionInfo().getMacAddress();
        // Stays null if the settings lookup throws; null or empty ids are left out of the reply
        // below.
        String androidId = null;

        try{
            androidId = Settings.Secure.getString(gameActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //获取网络状态
        String netWorkInfo = getNetWorkInfo();
        //获取deviceId
        AppContext.getInstance().getDeviceInfo().setDeviceId(SdkManager.getContext());
        // setDeviceId runs first, so this reads a value computed from SdkManager's context.
        String deviceId = AppContext.getInstance().getDeviceInfo().getDeviceId();
        // Stays null if the package lookup fails.
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = Cocos2dxActivity.getContext().getPackageManager();
            packageInfo = pm.getPackageInfo(Cocos2dxActivity.getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String imei = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) SdkManager.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null){
                // getDeviceId is only tried when READ_PHONE_STATE is granted, and any exception it
                // throws leaves imei null.
                if (ActivityCompat.checkSelfPermission(gameActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    imei = telephonyManager.getDeviceId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //渠道信息
        String spreadName = Tools.getSpreadName(gameActivity);
        PackageManager pm = gameActivity.getPackageManager();
        ApplicationInfo info = gameActivity.getApplicationInfo();
        String displayName = (String) pm.getApplicationLabel(info);
        Locale locale;
        // From Android N the first entry of the user's locale list is used; older versions fall
        // back to Locale.getDefault.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        // Example: language "zh" and country "CN" give "zh-CN"; an empty country gives "zh-".
        String language = locale.getLanguage() + "-" + locale.getCountry();
        String packageName = gameActivity.getApplicationInfo().packageName;

        // Adjust support goes out as the string "1" or "0", while the third-party flags below are
        // sent as the integers 1 or 0.
        boolean adjustEnableBoolean = DataCollectionAdjust.getInstance().isAdjustEnabled();
        try {
            String adjustEnable = "0";
            if (adjustEnableBoolean){
                adjustEnable = "1";
            }
            message.putOpt("deviceModel", android.os.Build.MODEL);
            message.putOpt("deviceManufacturer", android.os.Build.MANUFACTURER);
            // 45 is sent as a horizontal margin when NotchUtil reports a notch, otherwise 0.
            message.putOpt("marginX", NotchUtil.hasNotch(gameActivity) ? 45 : 0);
            message.putOpt("macAddr", macAddress);
            message.putOpt("osVersionRelease", android.os.Build.VERSION.RELEASE);
            message.putOpt("osVersion", android.os.Build.VERSION.RELEASE);
            message.putOpt("network", netWorkInfo);
            message.putOpt("deviceId", deviceId);
            message.putOpt("channel", mchannel);
            message.putOpt("version", packageInfo.versionName);
            message.putOpt("sdkType", LTRepository.getSdkType());
            message.putOpt("displayName", displayName);
            message.putOpt("language", language);
            message.putOpt("packageName", packageName);
            message.putOpt("quickId", getQuickId());
            message.putOpt("isSupportAdjust", adjustEnable);
            // Always sent as false.
            message.putOpt("isSupportTurbo", false);
            // Wrapped on its own so that a failing getChannelInfo only drops this key and the
            // remaining fields are still added.
            try {
                message.putOpt("channelInfo", SdkManager.getChannelInfo());
            } catch (Exception e){
                e.printStackTrace();
            }
            // These optional fields are added only when non-null and non-empty, so Lua must treat
            // them as possibly absent.
            if (spreadName != null && !spreadName.equals("")) {
                message.putOpt("spreadName", spreadName);
            }
            if (imei != null && !imei.equals("")) {
                message.putOpt("imei", imei);
            }
            if (androidId != null && !androidId.equals("")) {
                message.putOpt("androidId", androidId);
            }
            message.putOpt("isThirdLoginChannel",SdkManager.isThirdLoginChannel() ? 1 : 0);
            message.putOpt("isThirdPayChannel",SdkManager.isThirdPayChannel() ? 1 : 0);
            message.putOpt("isThirdVisitorCanPay",SdkManager.isThirdVisitorCanPay() ? 1 : 0);
            message.putOpt("isThirdHaveVisitorMode",SdkManager.isThirdHaveVisitorMode() ? 1 : 0);
            message.putOpt("sdkPayVersion",SdkManager.GetPaySDKVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static String getQuickId() {
        return quickId;
    }

    public static void setQuickId(String quickId) {
        AppBridge.quickId = quickId;
    }

    /**
     * Missing fields become ""; PingTask gets the listener id and is run with the host.
     */
    public static void ping(JSONObject message) {
        String host = message.optString("host");
        String listener = message.optString("listener");
        new PingTask(listener).execute(host);
    }

    public static void vibrate(JSONObject message) {
        // The value is passed to Vibrator.vibrate(long), which takes a duration in milliseconds; a
        // missing key gives 0.
        int times = message.optInt("times");
        Vibrator vibrator = (Vibrator) gameActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(times);
    }

    public static void cancelVibrate(JSONObject message) {
        Vibrator vibrator = (Vibrator) gameActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();
    }

    /**
     * Returns "wifi", "vpn", a cellular generation from getMobileNetType, or "" when there is no
     * connectivity service or active network. From API 23 the transports are tested in the order
     * Wi-Fi, cellular, VPN, so a network with several reports the first match. Below API 23 only
     * the mobile and Wi-Fi types are recognised.
     */
    public static String getNetWorkInfo() {
        String netType = "";
        ConnectivityManager connMng = (ConnectivityManager) gameActivity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMng == null) return netType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = connMng.getActiveNetwork();
            if (activeNetwork != null) {
                NetworkCapabilities networkCapabilities = connMng.getNetworkCapabilities(activeNetwork);
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        netType = "wifi";
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        netType = "4G";
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        netType = "vpn";
                    }

                }
            }
        } else {
            NetworkInfo activeNetworkInfo = connMng.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                int type = activeNetworkInfo.getType();
                if (type == ConnectivityManager.TYPE_MOBILE) {
                    netType = "4G";
                } else if (type == ConnectivityManager.TYPE_WIFI) {
                    netType = "wifi";
                }
            }

        }

        // Both cellular branches assign the same "4G" literal, so this check catches either one
        // and replaces it with the generation read from TelephonyManager.
        if (netType == "4G"){
            netType = AppBridge.getMobileNetType();
        }

        return netType;
    }

    // 获取网络类型
    public static String getMobileNetType() {
        String netType;
        TelephonyManager telManager = (TelephonyManager) gameActivity
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Example: NETWORK_TYPE_HSPA gives "3G" and NETWORK_TYPE_LTE gives "4G".
        switch (telManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                netType = "2G";
                break;

            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                netType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                netType = "4G";
                break;
            default:
                // 其余类型一律视为5G
                netType = "5G";
        }
        return netType;
    }

    public static void updateAvatar(JSONObject message) {
        // The Lua callback id goes to AvatarActivity as luaFuncIdUpdateAvatar; this method sends
        // no reply itself.
        AppLog.info("", "Tag->updateAvatar: " + message.optString("listener"));
        Intent intent = new Intent(gameActivity,AvatarActivity.class);

        intent.putExtra("isUpdateAvatar",true);
        intent.putExtra("optype",message.optString("type"));
        intent.putExtra("userID",message.optString("userId"));
        intent.putExtra("userToken",message.optString("userToken"));

        intent.putExtra("luaFuncIdUpdateAvatar",message.optString("listener"));
        gameActivity.startActivity(intent);
    }

    /**
     * Only non-empty values overwrite the stored settings, so a request missing a field keeps the
     * previous value. The host goes to both LTRepository and AppConfig's URL base.
     */
    private static void setHTTPPublicParams(JSONObject message) {
        String version = message.optString("version");
        String host = message.optString("host");
        String domain = message.optString("domain");
        if (!Tools.isEmpty(version)) {
            LTRepository.setVersion(version);
        }
        if (!Tools.isEmpty(host)) {
            LTRepository.setHost(host);
            AppConfig.getInstance().setURLBase(host);
        }
        if (!Tools.isEmpty(domain)) {
            AppConfig.getInstance().setUrlDomain(domain);
        }
    }

    /**
     * Sends "on" or "off" to the callback id that AppContext holds for screen changes; activity
     * resume and pause call it.
     */
    public static void onScreenStateChange(String onOrOff) {
        String callbackId = AppContext.getInstance().getScreenChangeCB();
        JSONObject result = new JSONObject();
        try {
            result.put("listener", callbackId);
            result.put("status", onOrOff);
            PSJNIHelper.callLuaFunction(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //调用内置浏览器
    public static void openWebView(JSONObject params) {
        String url = params.optString("url");
        String title = params.optString("title");
        String luaCallbackId = params.optString("listener");
        Intent intent = new Intent(gameActivity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // WebViewActivity options: not single-top, landscape, right button shown.
        intent.putExtra("single_top", false);
        intent.putExtra("isLandscape", true);
        intent.putExtra("luaCallBackId", luaCallbackId);
        intent.putExtra("isShowRightBtn", true);
        gameActivity.startActivity(intent);
    }

    //调用内置浏览器打开链接
    public static void openNPWebView(JSONObject params) {
        String url = params.optString("url");
        String luaCallbackId = params.optString("listener");
        Intent intent = new Intent(gameActivity, NPWebViewActivity.class);
        intent.putExtra("luaCallBackId", luaCallbackId);
        intent.putExtra("url", url);
        gameActivity.startActivity(intent);
    }

    //调用邮箱发送邮件
    public static void sendMail(JSONObject message) {
        try {
            String receivers = message.optString("receivers");
            String[] recv = null;
            if (!receivers.equals("")) {
                recv = receivers.split(",");
            }
            String title = message.optString("title");
            String body = message.optString("content");
            String file_path = message.optString("filePath");
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            if (recv != null) {
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recv);
            }
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
            // The attachment is a file Uri built from the given path; an empty path sends no
            // attachment.
            if (!file_path.equals("")) {
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file_path)));
            }
            gameActivity.startActivity(emailIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //退出
    public static void exitProgram() {
        Log.i("AppActivity", "exitProgram");
        // System.exit(0) ends the process without running the Activity lifecycle callbacks.
        System.exit(0);
    }
    //关闭键盘
    public static void closeIME() {
        InputMethodManager imm = (InputMethodManager) gameActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the currently focused view, so a view must have focus.
        imm.hideSoftInputFromWindow(gameActivity.getCurrentFocus().getWindowToken(), 0);
    }
    //关闭APP
    public static void systemExit() {
        AppLog.info("systemExit", "systemExit");
        try {
            // Kills this app's own process; System.exit(-1) is only the fallback for when that
            // call throws.
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
        } catch (Exception e) {
            AppLog.info("systemExit", "systemExit->failed");
            e.printStackTrace();
            System.exit(-1);
        }
    }

    public static void setTouristLogin(String userId, String userToken, String account, int state) {
        // All three strings must be non-null for any session field to change; state is stored as
        // given.
        if (userId != null && userToken != null && account != null) {
            AppLog.info("setTouristLogin", "Tag->setTouristLogin success");
            UserSession session = AppContext.getInstance().getSession();
            session.setUserId(userId);
            session.setUserToken(userToken);
            session.setAccount(account);
            session.setState(state);
        }
    }

    public static void getDateDistance(int function) {
        new Cocos2dxLuaJavaBridge();

        // Compares today's day of year with the one stored by setDateDistance. Example: stored 45
        // and today 46 give "different", while the same day gives "same".
        int dayDistance = AppContext.getInstance().getDayDistance();

        int distance = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - dayDistance;
        if (distance != 0) {
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(function, "different");
        } else {
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(function, "same");
        }
        // The Lua function handle is released after its single call, so every request needs a new
        // handle.
        Cocos2dxLuaJavaBridge.releaseLuaFunction(function);
    }

    /**
     * Stores today's day-of-year, which getDateDistance later compares with its own day.
     */
    public static void setDateDistance() {
        Calendar.getInstance().getTime();
        int distance = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        AppLog.info("distance", distance + "");
        AppContext.getInstance().setDayDistance(distance);
    }

    protected static void showSplash() {
        if (splashView != null) {
            return;
        }
        splashView = new ImageView(gameActivity);
        splashView.setImageResource(R.drawable.launch_screen);
        splashView.setScaleType(ImageView.ScaleType.FIT_XY);
        splashView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Added into the activity's frame layout; nothing in this class removes it again.
        gameActivity.getmFrameLayout().addView(splashView);
    }


    /**
     * Returns an empty map for JSONObject.NULL; any other object has its whole tree converted
     * through toMap.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<String, Object>();

        if (json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * Recurses into nested objects and arrays, so the result holds only Maps, Lists and leaf
     * values. Example: {"a":[1,{"b":2}]} becomes {a=[1,{b=2}]}. JSONObject.NULL leaves are kept as
     * they are.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Keeps element order; nested values are converted the same way as in toMap.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    public static void copyToClipboard(JSONObject message) {
        try {
            String text = message.optString("text");

            // From Honeycomb the content ClipboardManager is used with a ClipData labelled "copied
            // text"; older versions fall back to the text ClipboardManager. Exceptions are only
            // logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) gameActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("copied text", text);
                clipboard.setPrimaryClip(clip);
            } else {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) gameActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void getClipboard(JSONObject message) {

        try {
            String result = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) gameActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Only the first clip item is read, and coerceToText turns URI or intent items
                // into text. An empty clipboard leaves result as "".
                ClipData clip = clipboard.getPrimaryClip();
                if (clip != null) {
                    ClipData.Item item = clip.getItemAt(0);
                    if (item != null) {
                        CharSequence text = item.coerceToText(gameActivity);
                        if (text != null) {
                            result = text.toString();
                        }
                    }
                }
            } else {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) gameActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                result = clipboard.getText().toString();
            }

            message.putOpt("text", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sends the JSON as a string; the reply goes out even if putting "text" failed.
        PSJNIHelper.callLuaFunction(message.toString());
    }



    public static void saveImageToAlbum(JSONObject message) {
        try {
            int code = -1;
            int success = 0;
            String imagePath = message.optString("imagePath");
            message.put("success", success);
            message.put("code", code);
            // optString never returns null, so this branch always runs. A missing path fails at
            // FileInputStream, and Lua gets the success 0 and code -1 put above.
            if (imagePath != null) {
                // Images go into a "gamewin3" folder at the root of external storage; mkdir
                // creates only that last level.
                String fileDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + "gamewin3";
                File file = new File(fileDir);
                if (!file.exists()) {
                    file.mkdir();
                }
                // Named after the current time in milliseconds with a .jpg suffix whatever the
                // source format; the bytes are copied as they are, 1 KB at a time.
                File targetFile = new File(file, System.currentTimeMillis() + ".jpg");
                try (FileInputStream inStream = new FileInputStream(new File(imagePath));
                     FileOutputStream outStream = new FileOutputStream(targetFile)) {
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = inStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                }
                Uri uri = Uri.fromFile(targetFile);
                // The media scanner broadcast makes the copy show up in gallery apps.
                gameActivity.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                // Reached only after both the copy and the broadcast have succeeded.
                success = 1;
                code = 0;
            }
            message.put("success", success);
            message.put("code", code);


        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

        PSJNIHelper.callLuaFunction(message.toString());
    }

    public static void openApp(JSONObject message) {
        Boolean result = false;
        try {
            String packageName = message.optString("pkg");
            String className = message.optString("cls");
            // The component is started only if the package is installed; FLAG_ACTIVITY_NEW_TASK
            // puts it in its own task, and success becomes 1 only after startActivity returns.
            if (Tools.checkInstalledApp(gameActivity, packageName)) {
                Intent intent = new Intent();
                ComponentName cn = new ComponentName(packageName, className);
                intent.setComponent(cn);
                intent.setAction(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                gameActivity.startActivity(intent);
                result = true;

            }
            message.put("success", result ? 1 : 0);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        PSJNIHelper.callLuaFunction(message.toString());
    }

    public static void checkCanOpenApp(JSONObject message) {
        Boolean result = false;
        try {
            String packageName = message.optString("pkg");
            // Reports 1 or 0 for whether the package is installed; no class name is checked here.
            result = Tools.checkInstalledApp(gameActivity, packageName);
            message.put("success", result ? 1 : 0);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        PSJNIHelper.callLuaFunction(message.toString());
    }

    /**
     * The PNG is written on the first request and reused after that until checkUpdatePath deletes
     * it on a version change. When loadIcon gives null, "" is sent. Quality 100 has no effect for
     * lossless PNG.
     */
    public static void getAppIconPath(JSONObject message) {
        String iconPath = "";
        try {
            iconPath = gameActivity.getFilesDir().getAbsolutePath() + "/" + GameData.writableFolderName + "/cache/appicon.png";
            File iconFile = new File(iconPath);
            if (!iconFile.exists()) {
                Drawable appIcon = gameActivity.getApplicationInfo().loadIcon(gameActivity.getPackageManager());
                if (appIcon != null) {
                    Bitmap appIconBitmap = ((BitmapDrawable) appIcon).getBitmap();
                    // mkdirs creates the cache folder on first use.
                    iconFile.getParentFile().mkdirs();
                    OutputStream outStream = new FileOutputStream(iconPath);
                    appIconBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                    outStream.close();
                } else {
                    iconPath = "";
                }
            }
            message.put("iconPath", iconPath);
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

        PSJNIHelper.callLuaFunction(message.toString());
    }

    public static void getOAID(JSONObject message) {
        // The oaid is always sent as an empty string.
        String oaid = "";
        try {
            message.put("oaid", oaid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PSJNIHelper.callLuaFunction(message.toString());
    }

    public static void getAdjustAdid(JSONObject message) {
        try {
            // IDs are added only when Adjust has an adid; otherwise Lua gets its request back
            // unchanged.
            if (!Tools.isEmpty(Adjust.getAdid())) {

                message.put("adjustAdid", Adjust.getAdid());
                message.put("androidId", DeviceInfo.getAndroidId());
                message.put("macAddress", DeviceInfo.getMacAddress());

                // Each map entry becomes a top-level field, so a key equal to one already put,
                // such as "androidId", would replace it.
                Map<String, String> infoMap = DeviceInfo.getImeis();
                for (String key : infoMap.keySet()) {
                    System.out.println("Key = " + key);
                    message.put(key, infoMap.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PSJNIHelper.callLuaFunction(message.toString());
    }

    public static void getXWOAID(JSONObject message) {
        try {
            String xwoaid = "";
            // Queries one column from a content provider by URI and reads the first row. A null
            // cursor, meaning the provider is absent, or an empty result sends "".
            String uriStr = "content://com.xianwan.box.provider/storage";
            String columnName = "xwoaid";
            Uri uri = Uri.parse(uriStr);
            Cursor cursor = SdkManager.getContext().getContentResolver().query(uri, new String[] { columnName }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    xwoaid = cursor.getString(cursor.getColumnIndex(columnName));
                }
                cursor.close();
            }
            message.put("xwoaid", xwoaid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PSJNIHelper.callLuaFunction(message.toString());
    }
}
