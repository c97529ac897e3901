/*
 * Wraps the application's default SharedPreferences behind typed get and put methods and defines
 * the key names and default values the rest of the program stores under. Reads go straight to the
 * preferences with the caller's default, or with 0 and an empty string for the one-argument int
 * and string getters. Each put opens an editor, writes a single value and commits it synchronously
 * while holding this instance's lock. Instances built from any context of the same app use the
 * same default preferences file, so a value written through one is read by another.
 */
package com.pritatia.game.common.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preference {
	
	/**
	 * Set once in the constructor; every getter and putter goes through this one store.
	 */
	private final SharedPreferences prefs;

	/**
	 * These strings are the stored key names, so changing one makes values already saved under the
	 * old name unreachable.
	 */
	public static final String PREFERENCE_KEY_APP_VERSION="app_version";
    public static final String PREFERENCE_LEAGUE_ID = "league_id";
	public static final String PREFERENCE_KEY_SPOT_AD_VIEW = "lottery_spot_ad_view";
	public static final String PREFERENCE_KEY_PUSH_NOTIFICATION_ID = "push_notification_id";
	public static final String PREFERENCE_KEY_PAY_SUCCESS_GUIDE_GAME = "paySuccessGuideGame";
	/**
	 * Default meant for the award_point key below, passed as the second argument of getBoolean.
	 */
	public static final boolean PREFERENCE_DEFAULT_AWARD_POINT = true;
	public static final String PREFERENCE_KEY_AWARD_POINT = "award_point";
	
	public static final String PREFERENCE_KEY_HTTPS_SUCCEEDED="httpsSucceeded";
	/**是否支持横竖屏*/	
	public static final boolean PREFERENCE_DEFAULT_VALUE_SUPPORT_LANDSCAPE=true;
	public static final String PREFERENCE_KEY_SETTING_SUPPORT_LANDSCAPE="setting_support_landscape";
	/**是否自动登录*/
	public static final boolean PREFERENCE_DEFAULT_VALUE_AUTO_LOGIN=true;
	public static final String PREFERENCE_KEY_SETTING_AUTO_LOGIN="setting_auto_login";
	/**是否接受声音推送*/
	public static final boolean PREFERENCE_DEFAULT_VALUE_PUSH_SOUND=false;
	public static final String PREFERENCE_KEY_SETTING_PUSH_SOUND="setting_push_sound";
	/**是否接受系统通知*/
	public static final boolean PREFERENCE_DEFAULT_VALUE_PUSH_SYSTEM_NOTICE=true;
	public static final String PREFERENCE_KEY_SETTING_PUSH_SYSTEM_NOTICE="setting_push_system_notice";
	/**中奖推送*/
	public static final String PREFERENCE_KEY_SETTING_PUSH_AWARD_NOTICE="setting_push_award_notice";
	/**定义中奖推送池*/
	public static final String[] PREFERENCE_KEY_SETTING_AWAR_PUSH = new String[] { "award_push_ssq","award_push_dlt", "award_push_x3d", "award_push_qlc", "award_push_pl3","award_push_pl5" ,"award_push_qxc"};
	/** 快开期闹钟提醒是否开启声音 */
	public static final String PREFERENCE_KEY_SETTING_ALARM_BUY_SOUND = "setting_alarm_buy_sound";
	/** 快开期闹钟提醒开关*/
	public static final String[] PREFERENCE_KEY_SETTING_ALARM_BUY_SWITCHES = new String[] { "alarm_buy_ssq","alarm_buy_dlt", "alarm_buy_3d", "alarm_buy_qlc", "alarm_buy_qxc",  "alarm_buy_pl3", "alarm_buy_pl5" };
	
	public static final String PREFERENCE_KEY_CUSTOM_SERVER = "custom_server";	
	
	public static final String PREFERENCE_KEY_LOTTERY_VERSION="lottery_version";
	
	public static final String PREFERENCE_KEY_LOTTERY_BET_SETTING="lottery_bet_setting";
	public static final String PREFERENCE_KEY_LOTTERY_PUSH_MESSAGES="lottery_push_messages";
	public static final String PREFERENCE_KEY_LOTTERY_USERS="lottery_users";
	public static final String PREFERENCE_KEY_LOTTERY_NOTICES="lottery_notices";
	/**用户使用频率*/
	public static final String PREFERENCE_KEY_PLAYING_FREQUENCE = "games_playing_frequence";
	public static final String PREFERENCE_KEY_LOTTERY_USER = "lottery_user";
	/**
	 * 存放用户相关数据情况
	 */
	public static final String PREFERENCE_USER_ACCOUNTID = "accountId";
	public static final String PREFERENCE_USER_NICKNAME = "nickName";
	public static final String PREFERENCE_USER_GENDER = "gender";
	public static final String PREFERENCE_USER_AVATARURL = "avatarUrl";
	public static final String PREFERENCE_WX_USER_INFO = "wxUserInfo";
	public static final String PREFERENCE_QQ_USER_INFO = "qqUserInfo";
	public static final String PREFERENCE_LAST_USER_ACCOUNTID = "lastUserAccountId";
	public static final String PREFERENCE_KEY_PUSH_SWITCH = "push_switch";
	public static final String PREFERENCE_KEY_CREDITS_DEDUCT = "credits_deduct";
	public static final String PREFERENCE_KEY_LIVE_EVENT = "live_match_event";
	public static final String PREFERENCE_KEY_LUCKY_PICTURE = "lottery_lucky_picture";
	public static final String PREFERENCE_KEY_COUPON_EXPIRE_TIME = "coupon_expire_time";
	public static final String PREFERENCE_OTHER_PAY_WAY_TYPE = "other_payway_type";
	public static final String PREFERENCE_KEY_CIRCLE_EVENT = "circle_event";
	public static final String PREFERENCE_KEY_PUSH_BINDED = "push_service_binded";

	public static final String KEY_APP_ANDROID_INFO = "appAndroidInfo";

	/**
	 * Uses the default preferences file for the context's package, so the choice of Activity or
	 * Application context does not change which values are seen.
	 */
	public Preference(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Returns the default when the key is absent; a key stored with another type makes
	 * SharedPreferences throw ClassCastException, and the same holds for the other getters.
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

 	public long getLong(String key,long defaultValue){
		return prefs.getLong(key, defaultValue);
	}

	/**
	 * A missing key reads as 0, which cannot be told apart from a stored 0; use the two-argument
	 * form when that matters.
	 */
	public int getInt(String key) {
		return prefs.getInt(key, 0);
	}
	
	public int getInt(String key,int defaultValue){
		return prefs.getInt(key, defaultValue);
	}
	
	/**
	 * commit writes to disk before returning, so the value is persisted when this returns;
	 * synchronized orders puts made through the same Preference object only, not through other
	 * instances.
	 */
	public synchronized void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}
	
	public synchronized void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public synchronized void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	public synchronized void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	/**
	 * A missing key reads as an empty string, never null, so callers cannot tell an absent key
	 * from a stored empty value.
	 */
	public String getString(String key) {
		return prefs.getString(key, "");
	}


	SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		
		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			
		}
	};
}
