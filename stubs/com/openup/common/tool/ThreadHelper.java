/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * the same tasks as TaskExecutor, under the name the rewarded-video bridge uses.
 */
package com.openup.common.tool;

import com.openup.common.task.executor.TaskExecutor;

public class ThreadHelper extends TaskExecutor {
}
