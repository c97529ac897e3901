package com.pritatia.game.common.util;

import android.content.Context;

import com.pritatia.game.common.context.AppContext;

/**
 * 请求进度服务
 */
public class ProgressService {

	private static ProgressService instance;

	/**
	 * The instance is created on first use and holds no state, so reset has nothing to act on.
	 */
	public static ProgressService getInstance() {
		if (instance == null) {
			instance = new ProgressService();
		}
		return instance;
	}

	/**
	 * The application context, used for the texts of request messages.
	 */
	public Context getContext() {
		// Looked up on every call rather than cached.
		return AppContext.getInstance().getContext();
	}

	/**
	 * Called when a request ends; no progress view is held, so there is nothing to clear.
	 */
	public void reset() {
	}
}
