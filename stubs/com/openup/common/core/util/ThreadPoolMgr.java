/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * runs tasks and IO tasks in the background.
 */
package com.openup.common.core.util;

import com.openup.common.util.core.ThreadUtil;

public class ThreadPoolMgr {
    public static void runTask(Runnable task) {
        ThreadUtil.execute(task);
    }

    public static void runIoTask(Runnable task) {
        ThreadUtil.execute(task);
    }
}
