package org.cocos2dx.javascript.sdk.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

/**
 * Device properties ThinkingSDK sends as super properties, under the ConStr keys aos, hags,
 * av_stg, ex_stg, cpu_n, ram, op_gl_esv, dpi and hardware. Sizes are in GB with one decimal; a value
 * that cannot be read is ConStr.ERROR_UNKNOWN.
 */
public class DeviceInfo {
    private static final double GB = 1024d * 1024d * 1024d;

    public static String getOsVersionApi() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /** "1" when Google Play services is installed, else "0". */
    public static String hasGS(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ConStr.SDK_ANDROID_GMS_NAME, 0);
            return "1";
        } catch (Exception e) {
            return "0";
        }
    }

    /** Free space of the external storage. */
    public static String getAvStg() {
        return externalStorage(true);
    }

    /** Total size of the external storage. */
    public static String getExStg() {
        return externalStorage(false);
    }

    public static String getCpuN() {
        return String.valueOf(Runtime.getRuntime().availableProcessors());
    }

    /** Total memory. */
    public static String getRAM(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            return gigabytes(info.totalMem);
        } catch (Exception e) {
            return ConStr.ERROR_UNKNOWN;
        }
    }

    /** OpenGL ES version, such as "3.0". */
    public static String getOpenGL(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ConfigurationInfo info = am.getDeviceConfigurationInfo();
            return info.getGlEsVersion();
        } catch (Exception e) {
            return ConStr.ERROR_UNKNOWN;
        }
    }

    public static String getDPI(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    public static String getHardware() {
        return Build.HARDWARE;
    }

    private static String externalStorage(boolean free) {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return gigabytes(free ? stat.getAvailableBytes() : stat.getTotalBytes());
        } catch (Exception e) {
            return ConStr.ERROR_UNKNOWN;
        }
    }

    private static String gigabytes(long bytes) {
        return String.format(Locale.US, "%.1f", bytes / GB);
    }
}
