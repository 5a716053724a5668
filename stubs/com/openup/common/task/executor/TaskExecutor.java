/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * tasks for the Unity bridge, on the main thread.
 */
package com.openup.common.task.executor;

import com.openup.common.util.core.ThreadUtil;

public class TaskExecutor {
    public static void post(Runnable task) {
        ThreadUtil.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        ThreadUtil.postDelayed(task, delayMillis);
    }

    public static void scheduleDelayed(Runnable task, long delayMillis) {
        ThreadUtil.postDelayed(task, delayMillis);
    }
}
