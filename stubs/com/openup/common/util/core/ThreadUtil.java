/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * the main thread (post, postDelayed, remove, runOnMainThread...) and a background pool (execute,
 * runOnWorkThread).
 */
package com.openup.common.util.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "openup-worker");
        thread.setDaemon(true);
        return thread;
    });
    private static Handler mainHandler;

    private static synchronized Handler main() {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void post(Runnable task) {
        main().post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        main().postDelayed(task, delayMillis);
    }

    public static void remove(Runnable task) {
        if (task != null) {
            main().removeCallbacks(task);
        }
    }

    public static void removeTask(Runnable task) {
        remove(task);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnMainThread(Runnable task) {
        post(task);
    }

    public static void runOnMainThreadDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public static void runDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public static void execute(Runnable task) {
        WORKERS.execute(task);
    }

    public static void runOnWorkThread(Runnable task) {
        WORKERS.execute(task);
    }
}
