package com.ms.sdk.wrapper.banner;

/**
 * Banner events for the game.
 */
public interface MsBannerAdListener {
    void onDisplayed();

    void onClicked();
}
