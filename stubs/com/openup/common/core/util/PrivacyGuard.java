/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * when the user revokes consent, the identifiers the library has cached are dropped.
 */
package com.openup.common.core.util;

import com.openup.common.tool.LogUtil;
import com.openup.common.util.core.CoreManager;

public class PrivacyGuard {
    public static void onConsentRevoked() {
        CoreManager.cache.clear();
        LogUtil.i("consent revoked: cached identifiers dropped");
    }
}
