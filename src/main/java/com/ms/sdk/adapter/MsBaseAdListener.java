package com.ms.sdk.adapter;

/**
 * What an ad adapter reports while its ad is on screen. The wrappers install one before show().
 */
public interface MsBaseAdListener {
    void onAdOpened();

    void onImpression(String impressionData);

    void onAdClicked();

    void onAdRewarded();

    void onAdClosed();

    void onAdOpenFail(String message);
}
