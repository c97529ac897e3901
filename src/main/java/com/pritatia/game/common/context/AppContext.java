/*
 * Keeps process-wide app state in one lazily created instance: the Android context, a weak
 * reference to the current activity, device and session data, notices, version and source strings,
 * and integer handles for Lua callbacks. The constructor builds and loads its own AppConfig,
 * separate from AppConfig.getInstance, and AppLog reads its log level from that copy. The first
 * getInstance call therefore also reads the properties resource. Every integer callback handle
 * starts at -1, and most fields are plain get/set pairs.
 */
package com.pritatia.game.common.context;

import android.content.Context;

import com.pritatia.game.common.types.Notice;
import com.pritatia.game.common.types.UserSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class AppContext {
    public static boolean IS_ON_STAGE_ACTIVITY = true;

    public static String MY_ARAD_TIME_FLAG = "myarad_timeflag";

    private static AppContext instance;
    private Context context;
    private String source;
    /**
     * Non-null defaults, and setDeviceInfo and setSession ignore null, so getDeviceInfo and
     * getSession never return null.
     */
    private DeviceInfo deviceInfo = new DeviceInfo();
    private UserSession session = new UserSession();
    private String version;


    public int getDayDistance() {
        return dayDistance;
    }

    public void setDayDistance(int dayDistance) {
        this.dayDistance = dayDistance;
    }

    private int dayDistance = 0;
    private final AppConfig appConfig; // 基础配置信息
    private ArrayList<Notice> notices;


    public int getLuaFuncIdThirdTool() {
        return luaFuncIdThirdTool;
    }

    public void setLuaFuncIdThirdTool(int luaFuncIdThirdTool) {
        this.luaFuncIdThirdTool = luaFuncIdThirdTool;
    }

    private int luaFuncIdThirdTool = -1;


    /**
     * Weak, so holding it does not keep a finished activity alive; callers must call get() and
     * handle null once the activity is collected.
     */
    public WeakReference<Context> currentActivity;



    private int luaFuncIdSetAvatar = -1; // 设置头像的回调函数

    private int luaFuncIdNickName = -1; // 设置昵称的回调函数

    private int luaFuncIdPayVerify = -1; // 支付验证的回调函数

    private int luaFuncIdLogin = -1; // 登录的回调函数

    public int getLuaFuncIdRegister() {
        return luaFuncIdRegister;
    }

    public void setLuaFuncIdRegister(int luaFuncIdRegister) {
        this.luaFuncIdRegister = luaFuncIdRegister;
    }

    private int luaFuncIdRegister = -1; //注册的回调函数

    public int getLuaFuncIdLogin() {
        return luaFuncIdLogin;
    }

    public void setLuaFuncIdLogin(int luaFuncIdLogin) {
        this.luaFuncIdLogin = luaFuncIdLogin;
    }

    public int getLuaFuncIdNickName() {
        return luaFuncIdNickName;
    }


    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }


    /**
     * Stores the period under the status key; setting the same status again replaces the earlier
     * period.
     */
    public void setPeriodStatus(String status, String period) {
        periodStatus.put(status, period);
    }

    private final HashMap<String, String> periodStatus = new HashMap<>();

    private String luaScreenStateCB = ""; // 屏幕状态变化的回调函数

    public void setCurrentActivity(Context act) {
        currentActivity = new WeakReference<>(act);
    }

    public String getScreenChangeCB() {
        return luaScreenStateCB;
    }

    public void setScreenChangeCB(String cb) {
        this.luaScreenStateCB = cb;
    }

    public ArrayList<Notice> getNotices() {
        return notices;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Private so instances come only from getInstance; loading the config here means the
     * properties are read once, when the singleton is first created.
     */
    private AppContext() {
        notices = new ArrayList<Notice>();
        // 加载appConfig
        appConfig = new AppConfig();
        appConfig.loadConfig();
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            this.deviceInfo = deviceInfo;
        }
    }

    public UserSession getSession() {
        return session;
    }

    public void setSession(UserSession session) {
        if (session != null) {
            this.session = session;
        }
    }

    public static AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Holds a strong reference, unlike currentActivity, so an activity stored here stays alive as
     * long as the singleton does.
     */
    public void setContext(Context context) {
        this.context = context;
    }


    // logout状态回调函数
    public void setluaFuncLogout(int cb) {
        luaLogoutCB = cb;
    }

    public int getluaFuncLogout() {
        return luaLogoutCB;
    }

    private int luaLogoutCB = -1;

    public void setluaFuncSetting(int cb) {
        luaSetCB = cb;
    }

    public int getluaFuncSetting() {
        return luaSetCB;
    }

    private int luaSetCB = -1;
}
