package com.ms.sdk.managerad.config;

/**
 * Told by OnlineConfig of each connectivity change.
 */
public interface INetworkListener {
    void onNetworkChanged(boolean networkAvailable, boolean isWifi);
}
