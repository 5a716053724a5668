/*
 * Initializes the AppLovin MAX SDK as a MsAdInitManager. The base init runs the three privacy
 * setters on a background task and then calls initSdk. initSdk checks the manifest for
 * applovin.sdk.key, selects the max mediation provider and starts the SDK. The SDK's completion
 * callback marks the base manager successful and reports an event. One shared instance holds init
 * state for the process.
 */
package com.ms.sdk.adapter.networkInit;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.common.MsAdPlatform;
import com.ms.sdk.privacy.PrivacyManager;
import com.openup.common.core.service.EventReporter;
import com.openup.common.tool.CommonLog;

import java.util.HashMap;

/**
 * desc: 初始化管理类
 */
public class MaxInitManager extends MsAdInitManager {
    /**
     * The holder defers creating the instance until getInstance first runs. JVM class
     * initialization creates it only once, even across threads.
     */
    private static class InstanceHolder {
        private static final MaxInitManager INSTANCE = new MaxInitManager();
    }

    public static MaxInitManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private MaxInitManager() {
    }

    @Override
    public void applyCoppa(Context context) {
        // The user is age-restricted only when the stored COPPA status is Denied. Any other status
        // leaves the flag false.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(
                PrivacyManager.loadPrivacyStatus(context, PrivacyManager.AccessPrivacyNameEnum.COPPA) ==
                        PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied, context);
    }

    @Override
    public String getPlatformName() {
        return MsAdPlatform.MAX.getPlatformName();
    }

    @Override
    public void applyGdpr(Context context) {
        // Inverted test: consent is granted for every GDPR status except Denied.
        AppLovinPrivacySettings.setHasUserConsent(
                PrivacyManager.loadPrivacyStatus(context, PrivacyManager.AccessPrivacyNameEnum.GDPR) !=
                        PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied, context);
    }

    @Override
    public void applyCcpa(Context context) {
        // Do-not-sell is set only when the stored CCPA status is Denied.
        AppLovinPrivacySettings.setDoNotSell(
                PrivacyManager.loadPrivacyStatus(context, PrivacyManager.AccessPrivacyNameEnum.CCPA) ==
                        PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied, context);

    }

    @Override
    protected void initSdk(Context context, String serverAppKey, AdsInitCallback callback) throws Exception {
        // 获取AndroidManifest application metadata
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            // An app with no meta-data makes metaData null. The call then throws, and the catch
            // reports the same failure as a missing key.
            String lovinKey = applicationInfo.metaData.getString("applovin.sdk.key");

            if (TextUtils.isEmpty(lovinKey)) {
                CommonLog.error("applovin.sdk.key  is null in  manifest");
                // The failure report cancels the timeout and clears the in-progress flag, so a
                // later init can try again.
                notifyInitFail(getPlatformName(), "applovin.sdk.key  missing in  manifest");
                return;
            }
        } catch (Exception e) {
            CommonLog.error("cant find applovin.sdk.key in manifest");
            notifyInitFail(getPlatformName(), "cant find applovin.sdk.key in manifest");
            return;
        }

        // The provider is set before initializeSdk so that the SDK starts in MAX mode.
        AppLovinSdk.getInstance(MsSDK.getContext()).setMediationProvider("max");
        AppLovinSdk.getInstance(MsSDK.getContext()).initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // This runs first so that getVersion below returns the SDK version instead of "".
                // It also cancels the timeout.
                markInitSuccess();
                CommonLog.info(getPlatformName() + " --initialized--- " + getVersion());


                HashMap<String, String> param = new HashMap<>();
                param.put("n", getPlatformName());
                param.put("v", getVersion());
                EventReporter.getInstance().createEvent()
                        .setEventName("NEW_INIT_INNER_MEDIATION_DONE")
                        .setParams(param)
                        .report();
            }
        });
    }

    @Override
    public String getVersion() {
        // Before init succeeds this returns "", so the version line that the base class logs ahead
        // of initSdk shows an empty version.
        return isInitialized() ? AppLovinSdk.VERSION : "";
    }
}
