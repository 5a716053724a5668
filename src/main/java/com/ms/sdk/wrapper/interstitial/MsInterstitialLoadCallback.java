package com.ms.sdk.wrapper.interstitial;

/**
 * Answer to InterstitialWrapper.setLoadCallback, with the wrapper's placement.
 */
public interface MsInterstitialLoadCallback {
    void onLoadSuccessed(String placement);

    void onLoadFailed(String placement);
}
