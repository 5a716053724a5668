/*
 * Wraps a task so its progress can be queried: state is -1 before run, 1 while running and 0
 * afterward. Exceptions from the task are swallowed, while Errors still propagate after state
 * resets to 0. MsAdInitManager uses isRunning to keep a timeout that is already executing.
 */
package com.ms.sdk.adapter.networkInit;

import com.openup.common.tool.CommonLog;

public class TrackedRunnable implements Runnable, Thread.UncaughtExceptionHandler {
    private volatile boolean active;
    byte state = -1;
    Runnable task;

    public TrackedRunnable(Runnable task) {
        active = true;
        this.task = task;
    }

    public boolean isRunning() {
        return state == 1;
    }

    @Override
    public void run() {
        state = 1;
        try {
            if (active) {
                task.run();
            }
        } catch (Exception ignore) {

        } finally {
            state = 0;
        }
    }


    @Override
    public void uncaughtException(Thread t, Throwable e) {
        CommonLog.error(t.getId() + " error : " + e);
    }

}
