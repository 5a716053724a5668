/*
 * Gives static access to an initialization listener and fixed tag and version strings, and
 * per-instance access to a retry count and a timeout table indexed by attempt.
 */
package com.ms.sdk.state.holder;

import com.ms.sdk.listener.MsSdkInitializationListener;

/**
 * Holds the retry limit and per-attempt timeouts in a lazily created singleton. The init listener
 * is static and independent of the instance.
 */
public class SdkStateHolder {

    private static MsSdkInitializationListener listener;

    private int retryTimes;
    /**
     * Starts as 1000 zeros, so getTimeout returns 0 for every valid count until setTimeouts is
     * called.
     */
    private long[] timeouts = new long[1000];

    public static void setInitializationListener(MsSdkInitializationListener listener) {
        SdkStateHolder.listener = listener;
    }

    public static MsSdkInitializationListener getInitializationListener() {
        return SdkStateHolder.listener;
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile SdkStateHolder instance;


    public SdkStateHolder() {
    }

    public static SdkStateHolder getInstance() {
        if (instance == null) {
            synchronized (SdkStateHolder.class) {
                if (instance == null) {
                    instance = new SdkStateHolder();
                }
            }
        }
        return instance;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public int getRetryTimes() {
        return retryTimes;
    }


    public void setTimeouts(long[] timeouts) {
        // Cloned so later writes to the caller's array do not alter the stored timeouts.
        this.timeouts = timeouts.clone();
    }

    /**
     * count must be non-negative; counts past the end reuse the last entry, e.g. with {1000, 2000,
     * 5000} count 1 gives 2000 and count 7 gives 5000, while an empty array gives 300000.
     */
    public long getTimeout(int count) {
        if (timeouts == null || timeouts.length <= 0) return 300000;
        return timeouts[Math.min(count, timeouts.length - 1)];
    }

    public static String getTag() {
        return "MsSDK";
    }

    /**
     * Get the SDK version
     *
     * @return version string
     */
    public static String getVersion() {
        return "MsSDK_3.0.0.1";
    }

    public void setLabel(String label) {
    }

    public void setDelay(long delay) {

    }
}
