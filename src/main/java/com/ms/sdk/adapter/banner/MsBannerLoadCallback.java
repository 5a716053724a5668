package com.ms.sdk.adapter.banner;

/**
 * Result of a banner adapter's load; onLoaded carries the ad's revenue info.
 */
public interface MsBannerLoadCallback {
    void onLoaded(String info);

    void onError(String info);
}
