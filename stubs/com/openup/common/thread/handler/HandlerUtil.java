/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * tasks on the main thread, and in the background (runInBackground).
 */
package com.openup.common.thread.handler;

import com.openup.common.util.core.ThreadUtil;

public class HandlerUtil {
    public static void post(Runnable task) {
        ThreadUtil.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        ThreadUtil.postDelayed(task, delayMillis);
    }

    public static void removeCallbacks(Runnable task) {
        ThreadUtil.remove(task);
    }

    public static void remove(Runnable task) {
        ThreadUtil.remove(task);
    }

    public static void runInBackground(Runnable task) {
        ThreadUtil.execute(task);
    }
}
