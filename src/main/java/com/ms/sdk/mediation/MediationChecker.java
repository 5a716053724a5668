/*
 * Reports whether the ironSource and MAX SDK classes can be found on the classpath, so callers can
 * skip mediation code whose library is absent.
 */
package com.ms.sdk.mediation;

import com.openup.common.core.util.ClassUtils;
import com.openup.common.tool.LogUtils;

public class MediationChecker {
    public static boolean isIronSourceAvailable() {
        boolean  available= ClassUtils.isClassPresent("com.ironsource.sdk.IronSourceNetwork");
        if (!available){
            // Only the ironSource check logs a warning when its class is missing.
            LogUtils.logWarning("ironsource has not improved, please check it ");
        }

        return available;
    }

    public static boolean isMaxAvailable(){

        return ClassUtils.isClassPresent("com.applovin.mediation.MaxAd");
    }
}
