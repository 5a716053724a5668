/*
 * Unlike the interstitial load callback, neither method gets the placement.
 */
package com.ms.sdk.wrapper.video;

/**
 * Answer to RewardVideoWrapper.setLoadCallback.
 */
public interface MsRewardVideoLoadCallback {
    void onLoadSuccessed();

    void onLoadFailed();
}
