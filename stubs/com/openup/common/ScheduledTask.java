/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * a task that tells whether it is running now.
 */
package com.openup.common;

public class ScheduledTask implements Runnable {
    private final Runnable task;
    private volatile boolean running;

    public ScheduledTask(Runnable task) {
        this.task = task;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        running = true;
        try {
            task.run();
        } finally {
            running = false;
        }
    }
}
