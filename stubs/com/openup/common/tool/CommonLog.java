/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * the log of the platform initializers (LogUtil's).
 */
package com.openup.common.tool;

public class CommonLog {
    public static void info(String msg) {
        LogUtil.i(msg);
    }

    public static void error(String msg) {
        LogUtil.e(msg);
    }
}
