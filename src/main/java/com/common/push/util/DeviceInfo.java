/*
 * Collects device facts for the push code: a stable device identifier, Wi-Fi versus mobile state,
 * a SIM operator label, external storage state and free space, and build version strings. The
 * identifier comes from a fallback chain that tries the telephony device id, then the Wi-Fi MAC
 * address, then a random string kept in a file so that later starts read back the same value. The
 * result is cached in the shared instance from getInstance. Of the other methods, only
 * getNetworkState keeps state, storing its last answer.
 */
package com.common.push.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * 记录硬件信息
 */
public class DeviceInfo {
	/**
	 * Created on the first getInstance call and reused afterwards, so the cached id and the last
	 * network state are shared by all callers.
	 */
	private static DeviceInfo instance;
	private String deviceId; // 设备的唯一标识
	private String macAddress; // 设备的MAC地址
	/**
	 * Last value computed by getNetworkState. It starts at 0, which equals NETWORK_TYPE_WIFI, and
	 * is returned unchanged when a null context is passed.
	 */
	private int networkState;

	public static final int NETWORK_TYPE_WIFI = 0;
	public static final int NETWORK_TYPE_MOBILE = 1;

	public static final String CMWAP = "cmwap";
	public static final String CTWAP = "ctwap";
	public static final String UNIWAP = "uniwap";
	public static final String WAP_3G = "3gwap";

	public static DeviceInfo getInstance() {
		if (instance == null) {
			instance = new DeviceInfo();
		}
		return instance;
	}

	/**
	 * 获得设备唯一标识imei
	 * 
	 * @param context
	 * @return String
	 */
	public String getDeviceId(Context context) {
		// * 保存设备ID
		if (!TextUtils.isEmpty(deviceId)) {
			return deviceId;
		}
		deviceId = getDeviceIdOld(context);
		return deviceId;
	}

	/**
	 * Tries each source in turn and writes deviceId as it goes, so the field holds the final
	 * choice when this returns.
	 */
	private String getDeviceIdOld(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				deviceId = tm.getDeviceId();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure empties the id, so the validity check below sends it down the fallback
			// path.
			deviceId = "";
		}

		// IMEI无效时依次使用MAC地址、本地随机串
		if (!isValidID(deviceId)) {
			deviceId = "";
			WifiManager wifiMan = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiMan != null) {
				try {
					WifiInfo wifiInf = wifiMan.getConnectionInfo();
					if (wifiInf != null) {
						macAddress = wifiInf.getMacAddress();
						// The MAC is adopted at once but is still checked below; if it fails, the
						// local random string replaces it.
						deviceId = macAddress;
					}
				} catch (Exception e) {
					macAddress = "";
				}

			} else {
				macAddress = "";
			}
			// Only the MAC is tested here, because deviceId was reset and can hold nothing but the
			// MAC at this point.
			if (!isValidID(macAddress)) {
				macAddress = "";
				deviceId = getLocalRandomString(context);
			}
		}
		return deviceId;
	}

	public String getOperatorName(Context context) {
		if (context != null) {
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = telManager.getSimOperator();
			telManager.getSimOperatorName();
			// An empty operator code yields "unkown". A code matching none of the prefixes below,
			// or a null context, yields an empty string.
			if (Tools.isEmpty(operator)) {
				return "unkown";
			}
			// Matches by prefix, so longer codes starting with one of these values still match;
			// the first two prefixes share one label.
			if (operator.startsWith("46000") || operator.startsWith("46002")) {
				return "移动";
			}
			if (operator.startsWith("46001")) {
				return "联通";
			}
			if (operator.startsWith("46003")) {
				return "电信";
			}
		}
		return "";
	}

	public int getNetworkState(Context cxt) {
		if (cxt != null) {
			ConnectivityManager conMan = (ConnectivityManager) cxt
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = conMan
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Anything but a Wi-Fi link that is connected or still connecting counts as mobile,
			// including when there is no network at all.
			if ((null == wifi)
					|| ((wifi.getState() != NetworkInfo.State.CONNECTED)
					&& (wifi.getState() != NetworkInfo.State.CONNECTING))) {
				networkState = NETWORK_TYPE_MOBILE;
			} else {
				networkState = NETWORK_TYPE_WIFI;
			}
		}
		return networkState;
	}

	public boolean isWifiConnected(Context cxt) {
		// Because getNetworkState accepts CONNECTING, this also returns true while Wi-Fi is still
		// connecting.
		if (getNetworkState(cxt) == NETWORK_TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/**
	 * Unlike getNetworkState, this needs a state of exactly CONNECTED on the mobile or the Wi-Fi
	 * link.
	 */
	public boolean isNetworkAvaible(Context cxt) {
		NetworkInfo.State mobile = null;
		NetworkInfo.State wifi = null;
		try {
			ConnectivityManager conMan = (ConnectivityManager) cxt
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileInfo = conMan
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			mobile = mobileInfo == null ? null : mobileInfo.getState();
			// If the Wi-Fi info is null this call throws and the catch runs; the mobile state
			// already read still decides the answer.
			wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 3G网络或wifi网络任一已连接即视为网络可用
		if ((mobile == NetworkInfo.State.CONNECTED)
				|| (wifi == NetworkInfo.State.CONNECTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断系统版本，检查本地是否支持PUSH功能
	 * 
	 * @return
	 */
	public static boolean isPushSupported() {
		// This and isC2DMSupported apply the same test: API level 8 or higher.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			return true;
		}
		return false;
	}

	/**
	 * 判断系统支不支持C2DM
	 * 
	 * @return
	 */
	public static boolean isC2DMSupported() {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			return true;
		}
		return false;
	}

	/**
	 * @return sdcard剩余存储空间大小
	 */
	public static long freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// The cast to long comes before the multiply so that large cards don't overflow int;
		// 1,000,000 blocks of 4096 bytes give 4,096,000,000, which is above the int maximum.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	public static boolean hasSdCard() {
		// Only a read-write mount counts; a read-only or removed card gives false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获得sd卡路径
	 * 
	 * @return
	 */
	public String getSDPath() {
		if (hasSdCard()) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}

	/**
	 * @return SDK版本号
	 */
	public String getSDKVersion() {
		return Build.VERSION.SDK;
	}

	/**
	 * @return SDK版本号int
	 */
	public int getSDKVersionInt() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * @return android系统版本号
	 */
	public String getSysVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * @return 手机型号
	 */
	public String getIMEInfo() {
		return Build.MODEL;
	}

	/**
	 * 检查ID有效性
	 * 
	 * @param str
	 * @return
	 */
	private boolean isValidID(String str) {
		// An id passes only if it is non-null, at least 10 characters long, not the literal
		// "02:00:00:00:00:00", and has at least one character other than '0' or ':'. So
		// "000000000000000" fails, while a 15-digit number with any non-zero digit passes.
		boolean ret = false;
		if (str != null && str.length() >= 10
				&& !(TextUtils.equals("02:00:00:00:00:00", str))) {
			for (int i = 0; i < str.length(); i++) {
				if (str.charAt(i) != '0' && str.charAt(i) != ':') {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * @memo 获取本地随机数用于IMEI的替代
	 * @return
	 */
	private String getLocalRandomString(Context context) {
		String localDeviceId = null;
		String path = getAppPath(true, context);

		path += "/ggqp_fishcq"; // 路径

		String name = path + "/imei";// 文件名字

		File file = new File(name);
		// On first run the new string is written so that later starts read it back. If the write
		// fails the value is still returned, but the next start makes a different one.
		if (!file.exists()) {
			String rand = getRandom();
			localDeviceId = rand;
			// 保存随机串，以后启动时读出同一个
			file.getParentFile().mkdirs();
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(rand.getBytes("utf-8"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// 先读文件，读得出来就用
			// 读不出来表示文件破坏
			localDeviceId = null;
			try (FileInputStream fis = new FileInputStream(file)) {
				byte buffer[] = new byte[33];
				// A single read of at most 33 bytes. An empty file returns -1, which is clamped to
				// 0 and gives an empty string.
				int len = fis.read(buffer);
				localDeviceId = new String(buffer, 0, Math.max(len, 0), "utf-8").trim();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
			}

			// An empty or unreadable file gets a fresh value that is not written back, so the id
			// changes on each start.
			if (TextUtils.isEmpty(localDeviceId)) {
				localDeviceId = getRandom();
			}
		}
		return localDeviceId;
	}

	/**
	 * 系统生成随机数的方法
	 * @return
	 */
	private String getRandom() {
		StringBuffer sb = new StringBuffer(
				"0123456789abcdefghijklmnopqrstuvwxyz");
		StringBuffer sbb = new StringBuffer();
		Random random = new Random();
		int len = sb.length();
		// Draws 32 characters from the 36-character alphabet, prefixes the current time in
		// milliseconds, hashes the result through Tools.getMD5, lowercases it and prepends "r".
		for (int i = 0; i < 32; i++) {
			int number = random.nextInt(len);
			sbb.append(sb.charAt(number));
		}
		return "r"
				+ Tools.getMD5(System.currentTimeMillis() + sbb.toString())
						.toLowerCase();
	}
	
	/**
	 * 获取App的目录，首先需要有Manifest.permission.WRITE_EXTERNAL_STORAGE权限
	 * 
	 * @param permanent
	 *            :true存放到外存卡中，否则为手机内部存储，存放到外存卡中需要外存卡处于mounted状态
	 * @param context
	 * @return
	 */
	private String getAppPath(boolean permanent, Context context) {
		String path = null;
		// With permanent true, the card path is used when non-empty. Otherwise, or with permanent
		// false, the internal files directory is used, and the method returns null if context is
		// also null.
		if (permanent) {
			path = getSDPath();
			if (!Tools.isEmpty(path)) {
				return path;
			}
		}
		if (context != null) {
			path = context.getFilesDir().getPath();// 获取手机内部存储文件FILES路经
		}
		return path;
	}
}
