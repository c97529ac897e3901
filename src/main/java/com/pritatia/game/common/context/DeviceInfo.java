/*
 * Collects device and network facts for the game: a storage directory, a device id, whether
 * traffic goes over Wi-Fi, the mobile APN and its proxy, screen size, and hardware identifiers.
 * The instance fields are filled by setNetworkConnectivity, which has to run before getDeviceId,
 * getNetworkState, getApn or isWapApn return meaningful values, and isWifiConnected recomputes the
 * network state later. The static readers fetch identifiers on demand from TelephonyManager,
 * system properties, Settings.Secure and the wlan0 interface through SdkManager's context.
 * getDebugInfo merges them into one map, and the readers catch their exceptions, yielding null,
 * empty, partial or fallback values instead.
 */
package com.pritatia.game.common.context;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.pritatia.game.common.types.APN;
import com.pritatia.game.common.types.Server;
import com.common.push.util.Tools;
import com.pritatia.game.sdk.SdkManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DeviceInfo {

	/**
	 * Directory for local files, always ending in a separator so names can be appended directly;
	 * it stays empty until setNetworkConnectivity chooses external storage or the app files
	 * directory.
	 */
	private String path = "";
	
	/**
	 * Never null: it starts as an empty APN, setApn ignores null, and setNetworkConnectivity only
	 * assigns a filled or freshly created APN.
	 */
	private APN apn = new APN();//接入点
	
	public static final String CMWAP = "cmwap";
	public static final String UNIWAP = "uniwap";
	public static final String WAP_3G = "3gwap";
	public static final String CTWAP = "ctwap";
	public static final  int NETWORK_TYPE_WIFI = 0;
	public static final  int NETWORK_TYPE_MOBILE = 1;
	
	/**
	 * Defaults to 0, which equals NETWORK_TYPE_WIFI, so the object reports Wi-Fi until
	 * setNetworkConnectivity or isWifiConnected runs.
	 */
	private int networkState;//网络状态	
	
	private int widthPixels;//分辩率宽
	
	private int heightPixels;//分辨率高
	
	private String deviceId;

	
	public String getDeviceId() {
		return deviceId;
	}
	
	/**
	 * Compares the start of the SIM operator code with four fixed codes, two of which share a
	 * label; an empty code gives "unkown", while a null context or an unmatched code gives an
	 * empty string.
	 */
	public String getOperatorName(Context context){
		if(context!=null){
			 TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
		     String operator = telManager.getSimOperator();
		     telManager.getSimOperatorName();
		     if(Tools.isEmpty(operator)){
		    	 return "unkown";
		     }
		     if(operator.startsWith("46000")||operator.startsWith("46002")){
		    	 return "移动";
		     }
		     if(operator.startsWith("46001")){
		    	 return "联通";
		     }
		     if(operator.startsWith("46003")){
		    	 return "电信";
		     }
		}
		return "";
	}
	
	/**
	 * Draws 32 characters from the 36-character alphabet, appends them to the current time in
	 * milliseconds, hashes that with Tools.getMD5 and prefixes "r" to the lowercased digest.
	 */
	private String getRandom() {
		
		String s = "0123456789abcdefghijklmnopqrstuvwxyz";
		StringBuffer sb = new StringBuffer(s);
		StringBuffer r = new StringBuffer();
		Random random = new Random();
		
		int range = sb.length();
		
		for (int i = 0; i < 32; i++) {
			r.append(sb.charAt(random.nextInt(range)));
		}
		
		return "r" + Tools.getMD5(System.currentTimeMillis() + r.toString()).toLowerCase(Locale.US);
		
	}
	
	/**
	 * Accepts an id only if it is non-null, at least 10 characters long and holds a character
	 * other than '0' or ':'; "00:00:00:00:00" is rejected, "00:00:00:00:01" passes.
	 */
	private boolean isValidID(String id) {
		boolean validID = false;
		
		if ((id != null) && (id.length() >= 10)) {
			for (int i = 0; i < id.length(); i++) {
				if ((id.charAt(i) != '0') && (id.charAt(i) != ':')) {
					validID = true;
					break;
				}
			}
		}
		
		return validID;
	}
	
	/**
	 * Keeps a per-install random id in the file "imei" under path: the first call creates the file
	 * and writes a fresh getRandom value, later calls read up to 33 bytes back and trim them. With
	 * path still empty, before setNetworkConnectivity, the name resolves against the working
	 * directory.
	 */
	private String getLocalRandomString() {
		String result = "";
		
		File file = new File(this.path + "imei");
		
		if (!file.exists()) {
			try {
				String newDeviceId = "";
				file.createNewFile();
				newDeviceId = getRandom();
				result = newDeviceId;
								
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(newDeviceId.getBytes("utf-8"));
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				FileInputStream fis = new FileInputStream(file);
				byte[] buf = new byte[33];
				int len = fis.read(buf);
				result = new String(buf, 0, len, "utf-8").trim();
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// 读取失败时忽略，返回空串
			}
		}
		
		return result;
	}
	
	/**
	 * Overwrites deviceId on every call with the value from the push utility's shared DeviceInfo
	 * instance.
	 */
	public void setDeviceId(Context context) {
		com.common.push.util.DeviceInfo deviceInfo = com.common.push.util.DeviceInfo.getInstance();
		deviceId=deviceInfo.getDeviceId(context);
	}
	
	
	public void setNetworkConnectivity(Context context) {
		
		// External storage is used when mounted, otherwise the app files directory; both branches
		// end in the same subdirectory and a separator.
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 如果sd卡存在则存在sd卡中
				this.path = Environment.getExternalStorageDirectory() + File.separator + "ggqp_fishcq" + File.separator;
			} else {// 否则存在机身中
				this.path = context.getFilesDir().getPath() + File.separator + "ggqp_fishcq" + File.separator;
			}
		} catch (Exception e) {// 防止有些手机状态读取不了
			this.path = context.getFilesDir().getPath() + File.separator + "ggqp_fishcq" + File.separator;
		}
		
		File deviceFile = new File(path);
		if (!deviceFile.exists()) {
			deviceFile.mkdirs();
		}
		
		this.setDeviceId(context);
		
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A Wi-Fi network that is still connecting already counts as Wi-Fi; every other case,
		// including no network at all, is stored as mobile.
		if (wifiInfo != null && (wifiInfo.getState() == NetworkInfo.State.CONNECTED || wifiInfo.getState() == NetworkInfo.State.CONNECTING)) {
			this.networkState = NETWORK_TYPE_WIFI;
		} else {
			this.networkState = NETWORK_TYPE_MOBILE;
		}
		
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// When no mobile network info exists, the APN from earlier calls or setApn is kept
		// unchanged.
		if (mobileInfo != null) {
			String extraInfo = mobileInfo.getExtraInfo();
			String apnName = extraInfo != null ? extraInfo.toLowerCase(Locale.US) : "";

			// Extra info "CMWAP" lowercases to "cmwap", which matches here, so it becomes name and
			// type and the proxy is fixed at port 80; ctwap gets its own fixed proxy below.
			if (apnName.contains(CMWAP) || apnName.contains(WAP_3G)	|| apnName.contains(UNIWAP)) {
				this.apn.setName(apnName);
				this.apn.setApnType(apnName);
				Server proxyServer = new Server("10.0.0.172", 80);
				this.apn.setProxyServer(proxyServer);
			} 
			else if (apnName.contains(CTWAP)) {
				this.apn.setName(apnName);
				this.apn.setApnType(apnName);
				Server proxyServer = new Server("10.0.0.200", 80);
				this.apn.setProxyServer(proxyServer);
			} else {
				// Any other APN starts from a fresh object so no proxy from an earlier wap match
				// survives, then the first row of the current preferred APN fills it, with proxy
				// host and port passed to Server as strings.
				this.apn = new APN();
				
				Cursor cursor = null;
				try {
					Uri uri = Uri.parse("content://telephony/carriers/preferapn");
					cursor = context.getContentResolver().query(uri, null, "current=1", null, null);
					if (cursor != null && cursor.moveToFirst()) {
						String name = cursor.getString(cursor.getColumnIndex("name"));
						this.apn.setName(name);

						String apnType = cursor.getString(cursor.getColumnIndex("apn"));
						this.apn.setApnType(apnType);

						String host = cursor.getString(cursor.getColumnIndex("proxy"));
						String port = cursor.getString(cursor.getColumnIndex("port"));
						Server proxyServer = new Server(host, port);
						this.apn.setProxyServer(proxyServer);
						cursor.moveToNext();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (cursor != null) {
							cursor.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public int getNetworkState() {
		return networkState;
	}

	public void setNetworkState(int networkState) {
		this.networkState = networkState;
	}

	public APN getApn() {
		return apn;
	}

	public void setApn(APN apn) {
		if (apn != null) {
			this.apn = apn;
		}
	}

	/**
	 * Recomputes networkState with the same rule as setNetworkConnectivity, so calling it also
	 * changes what getNetworkState and isWapApn see; a null context returns false and leaves the
	 * state alone.
	 */
	public boolean isWifiConnected(Context context) {
		if(context == null)return false;
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo!=null && (wifiInfo.getState() == NetworkInfo.State.CONNECTED || wifiInfo.getState() == NetworkInfo.State.CONNECTING)) {
			this.networkState = NETWORK_TYPE_WIFI;
		} else {
			this.networkState = NETWORK_TYPE_MOBILE;
		}
		
		return this.networkState == NETWORK_TYPE_WIFI;
	}
	
	/**
	 * True only off Wi-Fi, when the APN type is empty or contains "wap" and a proxy with a
	 * non-empty address is set; a mobile state with type "cmwap" and its fixed proxy gives true.
	 */
	public boolean isWapApn() {
		if (this.networkState != NETWORK_TYPE_WIFI) {
			if (Tools.isEmpty(this.apn.getApnType()) || this.apn.getApnType().contains("wap")) {
				Server proxyServer = this.apn.getProxyServer();
				if (proxyServer != null && !Tools.isEmpty(proxyServer.getAddress())) {
					return true;
				}
			}
			
			return false;
		} else {
			return false;
		}
	}
	
	public int getWidthPixels() {
		return widthPixels;
	}

	public void setWidthPixels(int widthPixels) {
		this.widthPixels = widthPixels;
	}

	public int getHeightPixels() {
		return heightPixels;
	}

	public void setHeightPixels(int heightPixels) {
		this.heightPixels = heightPixels;
	}
	
    public static boolean isC2DMSupported()
    {
      boolean isPreFroyoRelease = Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
      return (!isPreFroyoRelease);
    }
    
    /**
     * Returns null when the telephony service is missing, the phone-state permission is not
     * granted, or the lookup throws; the permission is checked against SdkManager's context, not
     * the argument.
     */
    public static String getImeiOrMeid(Context context){
    	String imeiMeid = null;
    	try {
    		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    		if(telephonyManager!=null)
    		{
    			if (ActivityCompat.checkSelfPermission(SdkManager.getContext(), android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
    			imeiMeid = telephonyManager.getDeviceId();
        		}
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imeiMeid;
    }
    
    /**
     * Fills meid_m, imei_m_1 and imei_m_2 only on Marshmallow or later with the phone-state
     * permission, otherwise returns an empty map; an exception keeps whatever entries were already
     * put.
     */
    public static Map getImeiAndMeid(Context context){
    	Map imeis = new HashMap();
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    		if (ActivityCompat.checkSelfPermission(SdkManager.getContext(), android.Manifest.permission.READ_PHONE_STATE)==PackageManager.PERMISSION_GRANTED) {
					String imeiSim = "";
					String meid = "";
					// 通过反射读取系统属性中的 IMEI / MEID
					Class clazz = Class.forName("android.os.SystemProperties");
					Method method = clazz.getMethod("get", String.class, String.class);
					// Both properties default to an empty string, and meid_m is stored even when
					// empty; an empty IMEI property falls back to the TelephonyManager lookups for
					// slots 0 and 1.
					imeiSim = (String) method.invoke(null, "ril.gsm.imei", "");
					meid = (String) method.invoke(null, "ril.cdma.meid", "");
					imeis.put("meid_m", meid);
					if (!TextUtils.isEmpty(imeiSim)) {
						// "111,222" gives imei_m_1 "111" and imei_m_2 "222"; a single value "111"
						// takes imei_m_2 from slot 1 instead.
						String imeiSims[] = imeiSim.split(",");
						if (imeiSims != null && imeiSims.length > 0) {
							imeis.put("imei_m_1", imeiSims[0]);
							if (imeiSims.length > 1) {
								imeis.put("imei_m_2", imeiSims[1]);
							} else {
								imeis.put("imei_m_2", telephonyManager.getDeviceId(1));
							}
						} else {
							imeis.put("imei_m_1", telephonyManager.getDeviceId(0));
							imeis.put("imei_m_2", telephonyManager.getDeviceId(1));
						}
					} else {
						imeis.put("imei_m_1", telephonyManager.getDeviceId(0));
						imeis.put("imei_m_2", telephonyManager.getDeviceId(1));
	    			}
	    			
	    		}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		return imeis;
    }
    
    /**
     * Reads the IMEIs of slots 0 and 1 into imei_o_1 and imei_o_2, only on Oreo or later with the
     * phone-state permission.
     */
    public static Map getIMEIforO(Context context){
    	Map imeis = new HashMap();
    	try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (ActivityCompat.checkSelfPermission(SdkManager.getContext(), android.Manifest.permission.READ_PHONE_STATE)==PackageManager.PERMISSION_GRANTED) {
					TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					String imei = telephonyManager.getImei(0);
					String imei2 = telephonyManager.getImei(1);
					
					// In that case only imei_o_1 is put, holding the MEID, and imei_o_2 is absent.
					if(TextUtils.isEmpty(imei) && TextUtils.isEmpty(imei2))
					{
						// 如果IMEI号，IMEI2号都为空，尝试去获取MEID号
						imeis.put("imei_o_1", telephonyManager.getMeid());
					}else {
						imeis.put("imei_o_1", imei);
						imeis.put("imei_o_2", imei2);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return imeis;
    }

	public static String getAndroidId(){
		String androidId = "";
    	try{
        	androidId = Settings.Secure.getString(SdkManager.getContext().getContentResolver(),  Settings.Secure.ANDROID_ID);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		
		return androidId;
	}

	/**
	 * The three readers use disjoint keys (imei_m_*, meid_m, imei_o_*, imei), so the putAll order
	 * overrides nothing; the imei value is null when getImeiOrMeid found none.
	 */
	public static Map<String,String> getImeis(){
		String imei = DeviceInfo.getImeiOrMeid(SdkManager.getContext());
		Map imeisforM = DeviceInfo.getImeiAndMeid(SdkManager.getContext());
		Map imeisforO = DeviceInfo.getIMEIforO(SdkManager.getContext());
		Map<String,String> imeis = new HashMap<String,String>();
		imeis.putAll(imeisforM);
		imeis.putAll(imeisforO);
		imeis.put("imei",imei);
		return imeis;
	}

	public static Map getDebugInfo(){
		Map debugInfo = new HashMap();
		debugInfo.put("adjustAdid", Adjust.getAdid());
		debugInfo.put("androidId", DeviceInfo.getAndroidId());
		debugInfo.put("macAddress", DeviceInfo.getMacAddress());
		debugInfo.putAll(DeviceInfo.getImeis());

		return debugInfo;
	}

	/**
	 * Chooses the MAC source by SDK level: WifiInfo below Marshmallow, the wlan0 sysfs file on
	 * Marshmallow, the wlan0 network interface from Nougat on; an exception leaves an empty
	 * string.
	 */
	public static String getMacAddress(){
		String mac = "";
		try {
			Cocos2dxActivity context = SdkManager.getContext();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				mac = getMacDefault(context);
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				mac = getMacAddressM();
			} else {
				mac = getMacFromHardware();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mac;
	}

	/**
	 * Returns the fixed fallback MAC when context, WifiManager or connection info is missing,
	 * otherwise the reported address upper-cased, or unchanged when empty.
	 */
	private static String getMacDefault(Context context) {
		if(context == null) return "02:00:00:00:00:00";
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi == null) {
			return "02:00:00:00:00:00";
		}
		WifiInfo info = null;
		try {
			info = wifi.getConnectionInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (info == null) {
			return "02:00:00:00:00:00";
		}
		String mac = info.getMacAddress();
		if (!android.text.TextUtils.isEmpty(mac)) {
			mac = mac.toUpperCase(Locale.ENGLISH);
		}
		return mac;
	}

	/**
	 * An empty file makes readLine return null, so null comes back rather than the fallback.
	 */
	private static String getMacAddressM() {
		String macAddress = "02:00:00:00:00:00";
		try (BufferedReader br = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")))) {
			// A missing file keeps the placeholder.
			macAddress = br.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return macAddress;
	}

	private static String getMacFromHardware() {
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				// Only the interface named wlan0, in any letter case, is used; the first match
				// returns, and with none the fallback MAC is returned.
				if (!nif.getName().equalsIgnoreCase("wlan0")) {
					continue;
				}

				byte[] macBytes = nif.getHardwareAddress();
				// A wlan0 without a hardware address yields an empty string, not the fallback.
				if (macBytes == null) {
					return "";
				}

				StringBuilder res = new StringBuilder();
				for (byte b : macBytes) {
					// Each byte becomes two upper-case hex digits and a colon, so bytes 0x0A,0x1B
					// build "0A:1B:", and removing the trailing colon gives "0A:1B".
					res.append(String.format("%02X:",b));
				}

				if (res.length() > 0) {
					res.deleteCharAt(res.length() - 1);
				}
				return res.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "02:00:00:00:00:00";
	}
}
