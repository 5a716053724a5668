package com.ms.sdk.adapter.networkInit;

/**
 * Result of a mediation platform's initialization.
 */
public interface AdsInitCallback {
    void onInitSuccess(String adPlatform);

    void onInitFail(String affName, String errorMsg);
}
