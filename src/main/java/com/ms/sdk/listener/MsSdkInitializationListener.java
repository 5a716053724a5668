package com.ms.sdk.listener;

/**
 * Result of MsSDK.init. A failed online config fetch reports once per attempt.
 */
public interface MsSdkInitializationListener {
    void onInitializationSuccess();

    void onInitializationFail(String errorMsg);
}
