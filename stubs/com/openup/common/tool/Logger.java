/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * the log of the load manager (LogUtil's).
 */
package com.openup.common.tool;

public class Logger {
    public static void d(String msg) {
        LogUtil.d(msg);
    }

    public static void i(String msg) {
        LogUtil.i(msg);
    }

    public static void w(String msg) {
        LogUtil.w(msg);
    }

    public static void e(String msg, Throwable t) {
        LogUtil.error(msg, t);
    }
}
