package com.ms.sdk.privacy.dispatch;

import android.content.Context;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.ms.sdk.mediation.MediationChecker;
import com.ms.sdk.privacy.PrivacyManager;

/**
 * Routes a privacy change to the handler for its category. Each handler applies the change to MAX
 * from the denied flag it is given, because the new status is stored only after dispatch() runs.
 */
public class PrivacyDispatcher {
    PrivacyManager.AccessPrivacyNameEnum privacyName;
    private final Context context;
    private final boolean denied;

    public PrivacyDispatcher(Context context, PrivacyManager.AccessPrivacyNameEnum name, boolean denied) {
        privacyName = name;
        this.context = context;
        this.denied = denied;
    }

    /**
     * At most one branch runs. A null name runs none.
     */
    public void dispatch() {
        if (privacyName == PrivacyManager.AccessPrivacyNameEnum.GDPR) {
            handleGdpr();
        }
        if (privacyName == PrivacyManager.AccessPrivacyNameEnum.CCPA) {
            handleCcpa();
        }
        if (privacyName == PrivacyManager.AccessPrivacyNameEnum.COPPA) {
            handleCoppa();
        }
    }

    private void handleGdpr() {
        if (MediationChecker.isMaxAvailable()) {
            AppLovinPrivacySettings.setHasUserConsent(!denied, context);
        }
    }

    private void handleCcpa() {
        if (MediationChecker.isMaxAvailable()) {
            AppLovinPrivacySettings.setDoNotSell(denied, context);
        }
    }

    private void handleCoppa() {
        if (MediationChecker.isMaxAvailable()) {
            AppLovinPrivacySettings.setIsAgeRestrictedUser(denied, context);
        }
    }


}
