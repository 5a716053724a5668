package com.ms.sdk.wrapper.interstitial;

/**
 * Interstitial events for the game.
 */
public interface MsInterstitialAdListener {
    void onDisplayed();

    void onClicked();

    void onClosed();

    void onShowFailed(String message);
}
