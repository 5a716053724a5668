/*
 * Posts runnables to the main thread's queue through one shared Handler, so code on worker threads
 * can touch views.
 */
package com.zaldavan.sdk.cservice.base.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadHelper {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runOnMainThread(Runnable runnable) {
        MAIN.post(runnable);
    }
}
