/*
 * Returns the shared MaxInitManager when name equals the MAX platform name and MAX is available,
 * otherwise null. name must not be null.
 */
package com.ms.sdk.adapter.networkInit;

import com.ms.sdk.adapter.common.MsAdPlatform;
import com.ms.sdk.mediation.MediationChecker;

public class InitManagerFactory {
    public static MsAdInitManager createManager(String name) {
        if (name.equals(MsAdPlatform.MAX.getPlatformName()) && MediationChecker.isMaxAvailable()) {
            return MaxInitManager.getInstance();
        }
        return null;
    }
}
