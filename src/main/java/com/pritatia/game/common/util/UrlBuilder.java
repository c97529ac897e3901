/*
 * Combines a base URL with an optional path, and turns stored string parameters into a request
 * body or into a query appended to another URL. getData and getTestUrl both walk the Hashtable in
 * its own unspecified order, URL-encode each value and join "key=value" pairs with '&'.
 * BuildUrlESCBuf is a separate escaper that reads none of this state.
 */
package com.pritatia.game.common.util;

import com.common.push.util.Tools;
import com.pritatia.game.common.context.AppLog;
import com.pritatia.game.common.context.AppContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * URL创建工具.
 */
public class UrlBuilder {
	/** 输出日志TAG. */
	public static final String TAG = UrlBuilder.class.getName();

	/** URL地址. */
	String url;
	String path;

	/** 参数名值对集合. */
	private Hashtable<String, String> values;

	/**
	 * 初始化URL地址.
	 * 
	 * @param url
	 *            URL地址
	 * @param path
	 *            访问路径
	 */
	public UrlBuilder(String url, String path) {
		this.url = url;
		this.path = path;
		values = new Hashtable<String, String>();
	}

	/**
	 * 取得完整的URL地址.
	 * 
	 * @return 完整的URL地址
	 */
	public String getFullUrl() {

		if (Tools.isEmpty(path)) {
			return url;
		}
		return url.endsWith("/") ? (url + path) : (url + "/" + path);
	}

	/**
	 * 添加一个参数.
	 * 
	 * @param key 参数名
	 * @param value 参数值
	 */
	public void addParam(String key, String value) {
		// Null pairs are dropped without error; a repeated key replaces the earlier value.
		if (key != null && value != null) {
			values.put(key, value);
		}
	}

	/**
	 * 取得创建好的请求URL.
	 * 
	 * @return 创建好的请求信息
	 */
	public byte[] getData(String encoding) {

		StringBuffer sbMessage = new StringBuffer();
		Enumeration<String> keys = values.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			if (key != null) {
				String value = values.get(key);
				sbMessage.append(key).append('=');
				try {
					// URLEncoder writes a space as '+'; an unknown encoding leaves the value empty
					// but keeps "key=".
					sbMessage.append(URLEncoder.encode(value, encoding));
				} catch (UnsupportedEncodingException e) {
					sbMessage.append("");
				}
				sbMessage.append('&');
			}
		}
		// Drops the trailing '&'; with no parameters the buffer is empty and stays so.
		if (sbMessage.length() > 1) {
			sbMessage.deleteCharAt(sbMessage.length() - 1);
		}
		byte[] data = null;

		try {
			String requestStr = sbMessage.toString();
			if (AppContext.getInstance().getAppConfig().getLogLevel() >= AppLog.LEVEL_DEBUG) {
				System.out.println(requestStr);
			}
			// On an unsupported encoding the failure is logged and null is returned.
			data = requestStr.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			AppLog.debug(TAG, "encoding is unsupported. ", e);
		}
		return data;
	}

	/**
	 * 取得创建好的请求URL.
	 * 
	 * @return 创建好的请求信息
	 */
	public byte[] getData() {
		return getData("utf-8");
	}

	private String HEX = "0123456789ABCDEF";
	/**
	 * Characters at or above 128 become %XX escapes of their UTF-8 bytes, listed reserved ASCII
	 * gets fixed escapes and other ASCII passes through, so a space becomes "%20", not '+'.
	 */
	String BuildUrlESCBuf(String source) {
		StringBuffer strESC = new StringBuffer();
		char ch;
		for (int i = 0; i < source.length(); i++) {
			ch = source.charAt(i);
			if (ch >= 128) {
				int j;
				int leng;

				byte[] tmpbuff;
				try {
					// A surrogate pair is encoded whole, as the one character it stands for.
					int count = Character.charCount(source.codePointAt(i));
					tmpbuff = source.substring(i, i + count).getBytes("utf-8");
					i += count - 1;
					leng = tmpbuff.length;
					for (j = 0; j < leng; j++) {
						int v = tmpbuff[j];
						// Bytes are signed: -61 becomes 195, which splits into 12 and 3 and is
						// written "%C3".
						if (v < 0) v += 256;
						int high = v / 16;
						int low = v % 16;
						strESC.append("%" + HEX.substring(high, high+1) + HEX.substring(low, low+1));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				switch (ch) {
				case ' ':
					strESC.append("%20");
					break;
				case '+':
					strESC.append("%2B");
					break;
				case '/':
					strESC.append("%2F");
					break;
				case '=':
					strESC.append("%3D");
					break;
				case '[':
					strESC.append("%5B");
					break;
				case ']':
					strESC.append("%5D");
					break;
				case '?':
					strESC.append("%3F");
					break;
				case '#':
					strESC.append("%23");
					break;
				case '%':
					strESC.append("%25");
					break;
				case '&':
					strESC.append("%26");
					break;
				default:
					strESC.append(ch);
					break;
				}
			}
		}
		return strESC.toString();
	}

	/**
	 * 取得创建好的URL地址.
	 * @param encoding 请求字符集
	 * @return 创建好的URL地址
	 */
	public String getTestUrl(String url, String encoding) {
		StringBuffer sbMessage = new StringBuffer();
    	Enumeration<String> keys = values.keys();
    	while(keys.hasMoreElements()){
    		String key = keys.nextElement();
    		if(key != null){
    			String value = values.get(key);
    			sbMessage.append(key).append('=');
    			try {
    				sbMessage.append(URLEncoder.encode(value, encoding));
    			} catch (UnsupportedEncodingException e) {
    				sbMessage.append("");
    			}
    			sbMessage.append('&');
    		}
    	}
    	if(sbMessage.length() > 1){
    		sbMessage.deleteCharAt(sbMessage.length() - 1);
    	}

    	return  url + "&" + sbMessage;
	}
}
