package com.ms.sdk.adapter.common;

/**
 * Ad types. The names go into config keys such as REWARDVIDEO_ + placement.
 */
public enum MsAdType {
    INTERSTITIAL,
    REWARDVIDEO,
    BANNER
}
