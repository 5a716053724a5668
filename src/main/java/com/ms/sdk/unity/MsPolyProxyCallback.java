package com.ms.sdk.unity;

/**
 * Sends one SDK event to Unity: the function name, a log text and the raw parameter (placement).
 */
public interface MsPolyProxyCallback {
    void invokeUnitySendMessage(String msgName, String msg, String raw);
}
