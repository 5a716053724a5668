package com.zaldavan.sdk.cservice;

/**
 * Result of CServiceSdk.initSdk, delivered on the main thread.
 */
public interface InitCallback {
    void onInitSuccess();

    void onInitFailed(String errorMsg);
}
