/*
 * Adds session and time parameters to URLs while keeping the scheme, authority, path, existing
 * query and fragment. addToken and addTimeAndLoginState gather new pairs in a HashMap and pass it
 * to addParams, which merges it with the URL's own query.
 */
package com.pritatia.game.common.util;

import android.net.Uri;
import android.text.TextUtils;

import com.pritatia.game.common.context.AppContext;

import java.util.HashMap;

public class UrlTool {

	public static String addToken(String url) {

		if (TextUtils.isEmpty(url)) {
			return "";
		}
		// 是否需要添加Token,true添加,false不添加
		boolean needToken = false;

		// Only session state 1 adds the parameters; otherwise the URL is returned as given.
		if (AppContext.getInstance().getSession().getState() == 1) {
			needToken = true;
		}

		if (needToken) {
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("sessionId", Uri.encode(AppContext.getInstance().getSession().getId()));
			params.put("userName", Uri.encode(AppContext.getInstance().getSession().getUser()));

			url = addParams(url, params);
		}
		return url;
	}

	public static String addTimeAndLoginState(String url, boolean addtime, boolean addLogin) {
		if (!TextUtils.isEmpty(url)) {
			HashMap<String, String> params = new HashMap<String, String>();

			if(addtime){
				// Dividing milliseconds by 10000 makes the value change every ten seconds:
				// 1234567890123 gives "123456789".
				params.put("time", System.currentTimeMillis()/10000 + "");
			}
			
			if (addLogin) {
				if(AppContext.getInstance().getSession().getState() == 1){
					params.put("sessionId", Uri.encode(AppContext.getInstance().getSession().getId()));
					params.put("userName", Uri.encode(AppContext.getInstance().getSession().getUser()));
				}
			}

			url = addParams(url, params);
		}
		return url;
	}

	public static String addParams(String url, HashMap<String, String> params) {
		// 分离#后的部分,最后再拼接回去
		int trimIndex = url.indexOf("#");
		// Only a '#' after index 0 is split off; a leading '#' stays in the parsed part.
		String trimStr = trimIndex > 0 ? url.substring(0, trimIndex) : url;

		String remindStr = null; // #后的部分
		if (trimIndex > 0) {
			remindStr = url.substring(trimIndex);
		}
		Uri uri = Uri.parse(trimStr);
		String path = uri.getEncodedPath();
		String scheme = uri.getScheme();
		String authority = uri.getEncodedAuthority();
		String queryString = uri.getEncodedQuery();
		StringBuffer temp = new StringBuffer();
		temp.append(scheme).append("://").append(authority).append(path);
		if (params != null && params.size() > 0) {
			if (!TextUtils.isEmpty(queryString)) {
				String[] queryParams = queryString.split("&");
				for (String queryParam : queryParams) {
					if (queryParam != null) {
						String[] values = queryParam.split("=", 2);
						// A flag "a" is kept as "a=", and "a=b=c" keeps "b=c" as its value.
						if (values != null && queryParam.length() > 0) {
							// 是否有重复的参数
							if (params.get(values[0]) == null) {
								// Old pairs go into the caller's map, which is changed in place,
								// and a new parameter of the same name wins.
								params.put(values[0], values.length == 2 ? values[1] : "");
							}
						}
					}
				}
			}
			if (params.size() > 0) {
				temp.append("?");
				
				// HashMap order replaces the URL's original order, and new values are written
				// without further encoding.
				for (String key : params.keySet()) {
					temp.append(key).append("=").append(params.get(key)).append("&");
				}
				// 删除最后一个&
				temp.deleteCharAt(temp.length() - 1);
			}
		} else if (!TextUtils.isEmpty(queryString)) {
			// With no new parameters the encoded query is kept as it was.
			temp.append("?").append(queryString);
		}
		// 添加#后的部分内容
		if (remindStr != null)
			temp.append(remindStr);

		return temp.toString();
	}
}
