/*
 * Stores and reads per-category privacy consent for GDPR, CCPA and COPPA in private
 * SharedPreferences, keyed by each category's name string with the status ordinal as the value.
 * Int-based callers first map ordinals to enums with toPrivacyName and toInfoStatus. Saving first
 * pushes the change to mediation through PrivacyDispatcher, plus revoke and reset hooks for a GDPR
 * status other than accepted, and only then writes the value. Loading maps the stored int back to
 * a status, with unknown as the fallback.
 */
package com.ms.sdk.privacy;

import android.content.Context;
import android.content.SharedPreferences;

import com.ms.sdk.SdkLifecycleDispatcher;
import com.ms.sdk.privacy.dispatch.PrivacyDispatcher;
import com.ms.sdk.string.AdsStrTable;
import com.openup.common.core.util.PrivacyGuard;

public class PrivacyManager {
    /**
     * 记录各个隐私信息状态，注意顺序不能调整
     */
    public enum AccessPrivacyInfoStatusEnum {
        /**
         * 未定义
         */
        AccessPrivacyInfoStatusUnkown,
        /**
         * 同意
         */
        AccessPrivacyInfoStatusAccepted,
        /**
         * 拒绝
         */
        AccessPrivacyInfoStatusDenied,
    }

    /**
     * 记录各个隐私信息，注意顺序不能调整
     */
    public enum AccessPrivacyNameEnum {
        /**
         * The name string is the preferences key, e.g. GDPR is stored under "gdpr"; ordinals 0, 1,
         * 2 are the codes toPrivacyName accepts.
         */
        GDPR("gdpr"),
        CCPA("ccpa"),
        COPPA("coppa");

        private String privacyName;

        private AccessPrivacyNameEnum(String name) {
            privacyName = name;
        }

        public String getPrivacyName() {
            return privacyName;
        }
    }

    /**
     * Never returns null: 1 gives accepted, 2 gives denied, and any other value such as 0, -1 or 5
     * gives unknown.
     */
    public static AccessPrivacyInfoStatusEnum toInfoStatus(int statusValue) {
        if (statusValue == AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusAccepted.ordinal()) {
            return AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusAccepted;
        } else if (statusValue == AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied.ordinal()) {
            return AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied;
        } else {
            return AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnkown;
        }
    }

    /**
     * Maps 0, 1, 2 to GDPR, CCPA, COPPA; any other value returns null, which callers must check.
     */
    public static AccessPrivacyNameEnum toPrivacyName(int privacyValue) {
        if (privacyValue == AccessPrivacyNameEnum.GDPR.ordinal()) {
            return AccessPrivacyNameEnum.GDPR;

        } else if (privacyValue == AccessPrivacyNameEnum.CCPA.ordinal()) {
            return AccessPrivacyNameEnum.CCPA;
        } else if (privacyValue == AccessPrivacyNameEnum.COPPA.ordinal()) {
            return AccessPrivacyNameEnum.COPPA;
        }

        return null;
    }

    //隐私信息状态保存
    public static void savePrivacyStatus(Context context, AccessPrivacyNameEnum privacy, AccessPrivacyInfoStatusEnum status) {
        if (context == null) {
            return;
        }
        // Unknown counts as not accepted too, so setting GDPR back to unknown also runs the revoke
        // and reset hooks.
        if (privacy == AccessPrivacyNameEnum.GDPR
                && status != AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusAccepted) {
            PrivacyGuard.onConsentRevoked();
            SdkLifecycleDispatcher.reset();
        }
        // The denied flag is true only for denied; unknown reaches the handlers as not denied.
        PrivacyDispatcher privacyDispatcher = new PrivacyDispatcher(context,
                privacy,
                status == AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied
        );
        privacyDispatcher.dispatch();
        SharedPreferences sp = context.getSharedPreferences(AdsStrTable.SP_PRIVACY_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The ordinal is what is stored, so reordering the status enum would change what saved
        // values mean.
        editor.putInt(privacy.getPrivacyName(), status.ordinal());
        // apply() updates the in-memory preferences at once and writes to disk later, so an
        // immediate load already sees the new value.
        editor.apply();
    }

    //隐私信息状态加载

    /**
     * 获取同意状态信息
     */
    public static AccessPrivacyInfoStatusEnum loadPrivacyStatus(Context context, AccessPrivacyNameEnum privacy) {
        if (context == null) {
            return AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnkown;
        }
        SharedPreferences sp = context.getSharedPreferences(AdsStrTable.SP_PRIVACY_FILE_NAME, Context.MODE_PRIVATE);
        // privacy must be non-null; a missing key reads as 0, the unknown ordinal.
        int storeStatus = sp.getInt(privacy.getPrivacyName(), AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnkown.ordinal());
        AccessPrivacyInfoStatusEnum status;
        switch (storeStatus) {

            // The literal cases mirror the accepted and denied ordinals, e.g. a stored 2 loads as
            // denied and a stored 7 as unknown.
            case 1: {
                status = AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusAccepted;
                break;
            }
            case 2: {
                status = AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied;
                break;
            }
            default: {
                status = AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnkown;
                break;
            }
        }
        return status;
    }

}
