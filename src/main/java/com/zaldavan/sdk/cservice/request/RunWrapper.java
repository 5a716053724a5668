package com.zaldavan.sdk.cservice.request;

import com.zaldavan.sdk.cservice.base.utils.LogUtils;

/**
 * Runs a request job, logging what it throws (a callback's fault among them) instead of ending
 * the worker thread.
 */
public class RunWrapper implements Runnable {
    private final Runnable runnable;

    public RunWrapper(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } catch (Throwable t) {
            LogUtils.w("request job failed: " + t.getMessage(), t);
        }
    }
}
