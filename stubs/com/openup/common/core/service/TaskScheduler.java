/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * background work, and delayed tasks on the main thread that can be cancelled.
 */
package com.openup.common.core.service;

import com.openup.common.util.core.ThreadUtil;

public class TaskScheduler {
    public static void execute(Runnable task) {
        ThreadUtil.execute(task);
    }

    public static void schedule(Runnable task, long delayMillis) {
        ThreadUtil.postDelayed(task, delayMillis);
    }

    public static void cancel(Runnable task) {
        ThreadUtil.remove(task);
    }
}
