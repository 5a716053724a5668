package com.ms.sdk.unity;

/**
 * Whether the Unity app has focus. While it has not, banner events for Unity wait
 * (MsGameEasyBannerWrapper).
 */
public class MsSDKUnityBannerImpl {
    public static volatile boolean isAppFocus = true;
}
