package com.zaldavan.sdk.cservice.base.utils;

import android.util.Log;

/**
 * Messages meant for the game developer (CP), always logged.
 */
public class CpLog {
    private static final String TAG = "CServiceSdk-CP";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
