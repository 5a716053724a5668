package com.ms.sdk.adapter.common;

/**
 * Mediation platforms. The name is the aff_name the online config gives for the platform.
 */
public enum MsAdPlatform {
    MAX("max");

    private final String platformName;

    MsAdPlatform(String platformName) {
        this.platformName = platformName;
    }

    public String getPlatformName() {
        return platformName;
    }
}
