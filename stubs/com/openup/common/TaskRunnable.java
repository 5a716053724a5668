/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * a ScheduledTask under the name the banners use.
 */
package com.openup.common;

public class TaskRunnable extends ScheduledTask {
    public TaskRunnable(Runnable task) {
        super(task);
    }
}
