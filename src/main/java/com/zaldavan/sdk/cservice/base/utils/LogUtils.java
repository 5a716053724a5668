package com.zaldavan.sdk.cservice.base.utils;

import android.util.Log;

import com.zaldavan.sdk.BuildConfig;

/**
 * The SDK's own log: info lines only when BuildConfig.LOG_DEBUG is on, warnings always.
 */
public class LogUtils {
    private static final String TAG = "CServiceSdk";

    public static void i(String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg, Throwable t) {
        Log.w(TAG, msg, t);
    }
}
