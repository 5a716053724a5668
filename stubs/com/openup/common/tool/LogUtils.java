/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * the log of the mediation check and the Unity bridge (LogUtil's).
 */
package com.openup.common.tool;

public class LogUtils {
    public static void logInfo(String msg) {
        LogUtil.i(msg);
    }

    public static void logWarning(String msg) {
        LogUtil.w(msg);
    }
}
