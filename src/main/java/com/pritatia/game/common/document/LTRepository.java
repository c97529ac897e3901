/*
 * Holds app-wide static values that are read once from the package manager and from manifest
 * metadata, and hands them out with fallbacks. init must run before the getters return real
 * values. Until then, getVersion returns "unknown", getChannel returns its default, and getSdkType
 * and getVersionCode return null. Each metadata read has its own try block, so a missing key does
 * not stop the later reads. getUserAgent joins these values with build and screen details.
 */
package com.pritatia.game.common.document;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pritatia.game.common.context.AppContext;
import com.pritatia.game.common.context.DeviceInfo;
import com.common.push.util.Tools;

/**
 * Document:用于存储一些常用数据
 * 
 */
public class LTRepository {
	
	/**
	 * Starts empty, so getHost returns its built-in default until setHost supplies a non-empty
	 * value.
	 */
	static String host = "";
	
	static String version;
	
	static String channel;

	static String sdkType;

	static String packageName;

	static String versionCode;

	public static void init(Context context){
		//加载物理渠道号和Lottery版本号
		packageName = context.getPackageName();
		
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			// Stored as a string. If the lookup fails, versionCode stays null, and string
			// concatenation then writes "null" at the end of the user agent.
			versionCode = info.versionCode + "";
		} catch (Exception e) {
			
		}			

        try{
            ApplicationInfo appinfo=  context.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_META_DATA);
            version = appinfo.metaData.get("VERSION").toString();
            //读取版本号的小数点后一位
            int nIndex2Dot = version.indexOf('.', 2);
            if(nIndex2Dot>2){
                version = version.substring(0, nIndex2Dot);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing CHANNEL entry leaves channel as it was; getChannel falls back when empty.
            channel = applicationInfo.metaData.get("CHANNEL").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

		try {
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Here get is null-checked, so a missing SDK_TYPE key leaves sdkType unchanged. A
			// missing VERSION or CHANNEL key instead throws on toString and is caught.
			Object sdkTypeValue = applicationInfo.metaData.get("SDK_TYPE");
			if(sdkTypeValue != null) {
				sdkType = sdkTypeValue.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取线上host地址，未设置时返回默认地址
	 */
	public static String getHost() {
		if (Tools.isEmpty(host))
			return "http://game.example/";
		return host;
	}

	public static void setHost(String host) {
		LTRepository.host = host;
	}

	public static String getVersion() {
		if (Tools.isEmpty(version)) {
			// 获取失败返回unknown
			return "unknown";
		} else {
			return version;
		}
	}

	public static void setVersion(String version) {
		LTRepository.version = version;
	}

	public static String getChannel() {
		if (Tools.isEmpty(channel)) {
			// The fallback is written back into the field, so later calls return it directly until
			// init reads a CHANNEL value.
			channel = "yuqi";
		}
		return channel;
	}

	public static String getSdkType() {
		return sdkType;
	}

	public static String getVersionCode() {
		return versionCode;
	}

	/**
	 * Builds "GG(android <release>;<maker> <model>;<width>*<height>) <channel>
	 * Lottery/<version>_<versionCode>". The maker is left out when it is empty or "unknown".
	 * Screen size comes from AppContext's device info.
	 */
	public static String getUserAgent(){
		String userAgent = "GG(android " + Build.VERSION.RELEASE + ";"; 
		if(!"unknown".equals(Build.MANUFACTURER) && !Tools.isEmpty(Build.MANUFACTURER)){
			userAgent += Build.MANUFACTURER + " ";
		}
		userAgent += Build.MODEL + ";";
		DeviceInfo deviceInfo = AppContext.getInstance().getDeviceInfo(); 
		userAgent += deviceInfo.getWidthPixels() + "*" + deviceInfo.getHeightPixels();
		userAgent += ")";
		userAgent += " " + getChannel();
		userAgent += " Lottery/" + getVersion();
		userAgent += "_" + getVersionCode();
		return userAgent;
	}
	
	public static String getMobileType(){
		return "android";
	}
	
}
