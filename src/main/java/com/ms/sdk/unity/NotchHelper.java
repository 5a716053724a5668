/*
 * Detects whether the device screen has a notch and records its height in pixels in a static field
 * for later reads. hasNotch is the entry point: on Android 9 and later it checks the window's
 * display cutout, and on older versions it picks a manufacturer-specific check by
 * Build.MANUFACTURER. Each check writes notchHeight itself, so getNotchHeight only reflects a
 * notch after hasNotch has run. The manufacturer checks use reflection or a system feature flag,
 * and they swallow failures by returning false.
 */
package com.ms.sdk.unity;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.DisplayCutout;

import com.openup.common.tool.LogUtil;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 判断手机是否是刘海屏，并获得刘海高度
 */
public class NotchHelper {
    /**
     * Shared by every check. It stays 0 until a check finds a notch, and a later false result
     * leaves any earlier value in place.
     */
    private static int notchHeight = 0;
    /**
     * Set at the start of hasNotch, before any check runs, so it reports that detection was
     * attempted, not that a notch was found.
     */
    private static boolean notchChecked = false;

    public static int getNotchHeight()
    {
        return notchHeight;
    }

    private static boolean hasOppoNotch(Activity activity) {
        // Uses a fixed 80 px height, because this path has no way to query the real size.
        boolean ret = activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        if(ret == true) {
            notchHeight = 80;
        }
        return ret;
    }

    private static boolean hasMiuiNotch(Activity activity) {
        int result = 0;
        try {
            ClassLoader classLoader = activity.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
            Method getInt = SystemProperties.getMethod("getInt", String.class, int.class);
            // Reads a hidden system property through the reflective SystemProperties.getInt, with
            // a default of 0. Any reflection failure also leaves result at 0, so the method
            // reports no notch.
            result = (int) getInt.invoke(SystemProperties, "ro.miui.notch", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(result == 1) {
            notchHeight = getStatusBarHeight(activity);
            // Raises the status bar height to at least 89 px. For example, 60 becomes max(65, 89)
            // = 89, 86 becomes max(91, 89) = 91, and 95 is kept as it is.
            if(notchHeight < 89) {
                notchHeight = Math.max(notchHeight + 5, 89);
            }
        }
        return result == 1;
    }

    private static boolean hasHuaweiNotch(Activity activity) {
        boolean result = false;
        try {
            ClassLoader classLoader = activity.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            result = (Boolean) hasNotchInScreen.invoke(hwNotchSizeUtil);
            if(result) {
                Method method = hwNotchSizeUtil.getMethod("getNotchSize");
                // The second element of the returned size pair is taken as the height. A null or
                // wrongly sized array falls back to 80 px. If this call throws after
                // hasNotchInScreen returned true, the method still returns true and notchHeight
                // keeps its old value.
                int[] ret = (int[])method.invoke(hwNotchSizeUtil);
                if(ret != null && ret.length == 2) {
                    notchHeight = ret[1];
                }
                else {
                    notchHeight = 80;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    private static boolean hasVivoNotch(Activity activity) {
        boolean result = false;
        try {
            ClassLoader classLoader = activity.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class ftFeature = classLoader.loadClass("android.util.FtFeature");
            Method isFeatureSupport = ftFeature.getMethod("isFeatureSupport", int.class);
            result = (Boolean) isFeatureSupport.invoke(ftFeature, 0x20);
            if(result) {
                // Before the decor view has been laid out, getHeight returns 0, so the height
                // difference equals the full display height.
                int screenHeight = activity.getWindow().getDecorView().getHeight();
                Display display = activity.getWindowManager().getDefaultDisplay();
                Point point = new Point();
                // getRealSize includes the system decoration areas, while getSize excludes some of
                // them. On API 16 and below the size compared is therefore smaller.
                if (Build.VERSION.SDK_INT >= 17) {
                    display.getRealSize(point);
                } else {
                    display.getSize(point);
                }
                int realHeight = point.y;

                int statusBarHeight = getStatusBarHeight(activity);
                if(realHeight - screenHeight != statusBarHeight) {
                    notchHeight = statusBarHeight;

                    int heightDiff = realHeight - screenHeight;
                    // The notch is taken as the smaller of the status bar height and the gap
                    // between the real display height and the decor view height. For example, with
                    // a real height of 2340, a decor height of 2200 and a status bar of 84, the
                    // result is min(84, 140) = 84.
                    int oldNotchHeight = Math.min(statusBarHeight, heightDiff);
                    if (heightDiff == statusBarHeight)
                    {
                        oldNotchHeight = 0;
                    }

                    notchHeight = oldNotchHeight;
                }
                else {
                    notchHeight = 0;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean hasNotch(Activity activity) {
        notchChecked = true;
        // Android 9.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and above the manufacturer checks are never used. Any cutout makes the
            // notch height equal to the status bar height.
            DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if(displayCutout != null) {
                notchHeight = getStatusBarHeight(activity);
                return true;
            }
            else return false;
        }
        String mfr = Build.MANUFACTURER;
        if (TextUtils.isEmpty(mfr)) {
            return false;
        }
        LogUtil.info("MANUFACTURER :"+mfr);
        // Lowercasing with Locale.ROOT keeps the comparison independent of the device language,
        // whose case rules could otherwise change the letters.
        switch (mfr.toLowerCase(Locale.ROOT)) {
            case "huawei":
                return hasHuaweiNotch(activity);
            case "xiaomi":
                return hasMiuiNotch(activity);
            case "oppo":
                return hasOppoNotch(activity);
            case "vivo":
                return hasVivoNotch(activity);
            default :
                return false;
        }
    }

    public static boolean isNotchChecked() {
        return notchChecked;
    }

    private static int getStatusBarHeight(Activity activity) {
        int result = 0;
        // Looks up the framework's own dimension by name. getIdentifier returns 0 when it is
        // absent, which leaves the result at 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
