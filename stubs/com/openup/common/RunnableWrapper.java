/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * a task whose throw is logged instead of reaching the thread it runs on.
 */
package com.openup.common;

import com.openup.common.tool.LogUtil;

public class RunnableWrapper implements Runnable {
    private final Runnable task;

    public RunnableWrapper(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (Throwable t) {
            LogUtil.e("task failed: " + t);
        }
    }
}
