/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * the SDK's log, under one tag. Debug and info lines go out only while logging is enabled;
 * warnings, errors and tips always do.
 */
package com.openup.common.tool;

import android.util.Log;

public class LogUtil {
    private static volatile String tag = "MsSDK";
    private static volatile boolean enabled = true;

    public static void setTag(String newTag) {
        if (newTag != null) {
            tag = newTag;
        }
    }

    public static void setLogEnabled(boolean logEnabled) {
        enabled = logEnabled;
    }

    public static void d(String msg) {
        if (enabled) Log.d(tag, msg);
    }

    public static void i(String msg) {
        if (enabled) Log.i(tag, msg);
    }

    public static void v(String msg) {
        if (enabled) Log.v(tag, msg);
    }

    public static void w(String msg) {
        Log.w(tag, msg);
    }

    public static void e(String msg) {
        Log.e(tag, msg);
    }

    public static void debug(String msg) {
        d(msg);
    }

    public static void info(String msg) {
        i(msg);
    }

    public static void log(String msg) {
        d(msg);
    }

    public static void warn(String msg) {
        w(msg);
    }

    public static void error(String msg) {
        e(msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void logError(String msg, Throwable t) {
        error(msg, t);
    }

    public static void logErrorMessage(String msg) {
        e(msg);
    }

    /** A hint for the integrating developer, always shown. */
    public static void tipLog(String msg) {
        Log.w(tag, msg);
    }
}
