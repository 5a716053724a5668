package com.ms.sdk.managerad.config;

/**
 * Waits for the next banner config parse; OnlineConfig calls it once and drops it.
 */
public interface BannerConfigLoadListener {
    void onConfigLoaded();
}
