package com.zaltavik.analysis.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zaltavik.analysis.constants.PackageInfoUtils;
import com.zaltavik.analysis.utils.prefs.PrefsUtils;

/**
 * Device identity and screen facts. Lookups that fail give "".
 */
public class DeviceInfo {

    public static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId == null ? "" : androidId;
        } catch (Throwable th) {
            return "";
        }
    }

    /**
     * The open id kept in the analysis preferences, "" until one is kept.
     */
    public static String getOpenId() {
        return PrefsUtils.getString(PackageInfoUtils.KEY_OPEN_ID);
    }

    /**
     * The telephony device id; "" without the phone-state permission, which apps no longer get
     * from API 29.
     */
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = manager.getDeviceId();
            return deviceId == null ? "" : deviceId;
        } catch (Throwable th) {
            return "";
        }
    }

    public static String getOsVersion() {
        return DeviceInfo2.getSystemVersion();
    }

    /**
     * "tablet" when the smallest screen side is at least 600dp, else "phone".
     */
    public static String getDeviceType(Context context) {
        try {
            return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
        } catch (Throwable th) {
            return "";
        }
    }

    public static String getModel() {
        return DeviceInfo2.getDeviceModel();
    }

    public static int getScreenWidth(Context context) {
        return DeviceInfo2.getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return DeviceInfo2.getDisplayMetrics(context).heightPixels;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
