package com.ms.sdk.privacy.dispatch;

import android.content.Context;

import com.ms.sdk.privacy.PrivacyManager;

/**
 * Routes a privacy change to the handler for its category. The constructor keeps only the name and
 * does not keep the context or the denied flag.
 */
public class PrivacyDispatcher {
    PrivacyManager.AccessPrivacyNameEnum privacyName;


    public PrivacyDispatcher(Context context, PrivacyManager.AccessPrivacyNameEnum name, boolean denied) {
        privacyName = name;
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

    }

    private void handleCcpa() {

    }

    private void handleCoppa() {

    }


}
