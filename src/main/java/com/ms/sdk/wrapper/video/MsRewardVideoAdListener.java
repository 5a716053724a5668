/*
 * Callbacks the game implements; only the no-reward and show-failed ones carry a reason text.
 */
package com.ms.sdk.wrapper.video;

/**
 * Rewarded video events for the game.
 */
public interface MsRewardVideoAdListener {
    void onVideoAdDisplayed();

    void onVideoAdClicked();

    void onVideoAdReward();

    void onVideoAdDontReward(String errorInfo);

    void onVideoAdClosed();

    void onVideoAdShowFailed(String errorInfo);
}
