/*
 * Sends GET and POST requests through one shared static AsyncHttpClient. Before each request, it
 * sets the user agent, timeouts and Host header on that client and appends common query parameters
 * to the URL. When isTesting is true, the response body is instead read from a file on external
 * storage whose path ends with the relative URL. That body is handed to the handler as a success
 * with status 100. If the file cannot be read, the request goes to the network as usual.
 */
package com.pritatia.game.common.network;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pritatia.game.common.context.AppConfig;
import com.pritatia.game.common.context.AppContext;
import com.pritatia.game.common.context.DeviceInfo;
import com.pritatia.game.common.document.LTRepository;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

public class GameHttpClient {
	private static final String PARAM_VER = "ver";
	private static final String PARAM_CHANNEL = "channel";
	private static final String PARAM_PRODUCT = "product";
	private static final String PARAM_SUB_MOBILETYPE = "subMobileType";
	private static final String PARAM_API_VER = "apiVer";
	private static final String PARAM_API_LEVEL = "apiLevel";
	/**
	 * Shared by every call, so headers and settings applied by setUAandTimeOut carry over from one
	 * request to the next.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static boolean isTesting = false;

	public static void get(String relativeUrl, String urlString,
			RequestParams params, AsyncHttpResponseHandler responseHandler) {
		setUAandTimeOut();
		urlString = addDefaultParam(urlString);
		if (params != null) {
			Log.i("GameHttpClient", "Tag-> " + urlString + params);
		} else {
			Log.i("GameHttpClient", "Tag-> " + urlString);
		}
		if (isTesting) {
			final String path = Environment.getExternalStorageDirectory()
					+ File.separator + "ntes_lottery" + File.separator
					+ relativeUrl;
			FileInputStream is = null;
			try {
				is = new FileInputStream(path);
				// In test mode the handler sees status 100 and null headers. An empty file makes
				// getBytes return null, so the body is then null.
				responseHandler.sendSuccessMessage(100, null,
						getBytes(is));
			} catch (Exception e) {
				e.printStackTrace();
				client.get(urlString, params, responseHandler);
			}
		} else {
			client.get(urlString, params, responseHandler);
		}
	}
	
	public static void post(String relativeUrl, String urlString,
			RequestParams params, AsyncHttpResponseHandler responseHandler) {
		setUAandTimeOut();
		urlString = addDefaultParam(urlString);
		if (params != null) {
			Log.i("GameHttpClient", "Tag-> " + urlString + params);
		} else {
			Log.i("GameHttpClient", "Tag-> " + urlString);
		}
		if (isTesting) {
			final String path = Environment.getExternalStorageDirectory()
					+ File.separator + "ntes_lottery" + File.separator
					+ relativeUrl;
			FileInputStream is = null;
			try {
				is = new FileInputStream(path);
				responseHandler.sendSuccessMessage(100, null,
						getBytes(is));
			} catch (Exception e) {
				e.printStackTrace();
				client.post(urlString, params, responseHandler);
			}
		} else {
			client.post(urlString, params, responseHandler);
		}
	}
	
	private static void setUAandTimeOut() {
		// Below API 14, a new client replaces the shared one on every request, dropping earlier
		// settings before they are reapplied below.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			client = new AsyncHttpClient();
		}
		if (!TextUtils.isEmpty(LTRepository.getUserAgent())) {
			client.setUserAgent(LTRepository.getUserAgent());
		}
		// Sets no retries and no pause between retries. setTimeout then sets a 60-second timeout.
		client.setMaxRetriesAndTimeout(0, 0);
		client.setTimeout(60 * 1000);
		client.addHeader("Host", AppConfig.getInstance()
				.getUrlDomain());
	}

	/**
	 * Example: "a/b" becomes "a/b?&ver=3.4&channel=c&subMobileType=1&deviceId=d&". An existing
	 * query "a/b?x=1" becomes "a/b?x=1&&ver=..." followed by the same parameters. The deviceId
	 * pair is left out when the id is empty.
	 */
	private static String addDefaultParam(String url) {
		if (url.indexOf("?") < 0) {
			url = url + "?";
		} else {
			url = url + "&";
		}
		url += "&" + PARAM_VER + "=" + LTRepository.getVersion();
		url += "&" + PARAM_CHANNEL + "=" + LTRepository.getChannel();
		url += "&" + PARAM_SUB_MOBILETYPE + "=1";
		DeviceInfo info = AppContext.getInstance().getDeviceInfo();
		if (!TextUtils.isEmpty(info.getDeviceId())) {
			url += "&deviceId=" + info.getDeviceId();
		}
		url += "&";
		return url;
	}
	
	/**
	 * Reads to end of stream in chunks of up to 1,024,000 bytes, copying each chunk so buf can be
	 * reused. It then joins the chunks in a ByteArrayOutputStream sized to the total. An empty
	 * stream gives null, not a zero-length array. The stream is not closed here.
	 */
	public static byte[] getBytes(final InputStream is) throws Exception {
	       final Collection<byte[]> buffers = new ArrayList<byte[]>();
	       int size = 0;
	       final byte[] buf = new byte[1024 * 1000];
	       int len;
	       while ((len = is.read(buf)) != -1) {
	          if (len>0) {
	             final byte[] data = new byte[len];
	             System.arraycopy(buf, 0, data, 0, len);
	             buffers.add(data);
	             size += len;
	          }
	       }
	       if (size==0) return null;

	       ByteArrayOutputStream baos = null;
	       try {
	          baos = new ByteArrayOutputStream(size);
	          for (byte[] buffer : buffers) {
	             baos.write(buffer);
	          }
	          return baos.toByteArray();
	       } finally {
	          if (baos!=null) baos.close();
	       }
	    }
}
