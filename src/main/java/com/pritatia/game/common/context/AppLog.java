/*
 * Routes log calls to android.util.Log, each method writing only when the level from AppContext's
 * AppConfig is at least the method's own level, from error (0) up to verbose (4). A higher
 * log_level enables more output: with level 2, error, warn and info are written while debug and
 * verbose are dropped. The overloads without a Throwable also skip messages that Tools.isEmpty
 * reports as empty, while the Throwable overloads log whatever message they get.
 */
package com.pritatia.game.common.context;

import android.util.Log;

import com.common.push.util.Tools;

public class AppLog {
    public final static int LEVEL_ERROR = 0;
    public final static int LEVEL_WARN = 1;
    public final static int LEVEL_INFO = 2;
    public final static int LEVEL_DEBUG = 3;
    public final static int LEVEL_VERBOSE = 4;

    /**
     * Each call goes through the AppContext singleton, so the first log call can trigger its
     * creation and the properties load.
     */
    public static void error(String tag, String msg) {
        if (Tools.isEmpty(msg)) {
            return;
        }
        // The level is at least 0 unless log_level is set negative, so errors are written in every
        // other configuration, including when the config failed to load.
        if (AppContext.getInstance().getAppConfig().getLogLevel() >= LEVEL_ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (AppContext.getInstance().getAppConfig().getLogLevel() >= LEVEL_ERROR) {
            Log.e(tag, msg, tr);
        }
    }

    public static void verbose(String tag, String msg) {
        if (Tools.isEmpty(msg)) {
            return;
        }
        if (AppContext.getInstance().getAppConfig().getLogLevel() >= LEVEL_VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void verbose(String tag, String msg, Throwable tr) {
        if (AppContext.getInstance().getAppConfig().getLogLevel() >= LEVEL_VERBOSE) {
            Log.v(tag, msg, tr);
        }
    }

    public static void warn(String tag, String msg) {
        if (Tools.isEmpty(msg)) {
            return;
        }
        if (AppContext.getInstance().getAppConfig().getLogLevel() >= LEVEL_WARN) {
            Log.w(tag, msg);
        }
    }

    public static void warn(String tag, String msg, Throwable tr) {
        if (AppContext.getInstance().getAppConfig().getLogLevel() >= LEVEL_WARN) {
            Log.w(tag, msg, tr);
        }
    }

    public static void info(String tag, String msg) {
        if (Tools.isEmpty(msg)) {
            return;
        }
        if (AppContext.getInstance().getAppConfig().getLogLevel() >= LEVEL_INFO) {
            Log.i(tag, msg);
        }
    }

    public static void info(String tag, String msg, Throwable tr) {
        if (AppContext.getInstance().getAppConfig().getLogLevel() >= LEVEL_INFO) {
            Log.i(tag, msg, tr);
        }
    }

    public static void debug(String tag, String msg) {
        if (Tools.isEmpty(msg)) {
            return;
        }
        if (AppContext.getInstance().getAppConfig().getLogLevel() >= LEVEL_DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (AppContext.getInstance().getAppConfig().getLogLevel() >= LEVEL_DEBUG) {
            Log.d(tag, msg, tr);
        }
    }
}
