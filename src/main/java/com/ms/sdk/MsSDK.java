/*
 * Starts the SDK once and holds the static state its other parts read. init checks the context and
 * sets the inherited sdkInited flag. It stores the listener and log tag, records an Activity if
 * given along with the application context, and prepares preferences. initSdkComponents then sets
 * the common config, fills the shared request parameters, builds the lifecycle listener list and
 * starts the config manager. getContext prefers the remembered Activity and falls back to the
 * application context.
 */
package com.ms.sdk;

import com.openup.common.tool.NetworkUtil;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ms.sdk.adapter.common.MsAdPlatform;
import com.ms.sdk.lifecycle.IronSourceLifecycleListener;
import com.ms.sdk.listener.MsSdkInitializationListener;
import com.ms.sdk.managerad.config.MsConfigManager;
import com.ms.sdk.managerad.config.OnlineConfig;
import com.ms.sdk.mediation.MediationChecker;
import com.ms.sdk.privacy.PrivacyManager;
import com.ms.sdk.state.holder.SdkStateHolder;
import com.ms.sdk.string.AdsStrTable;
import com.openup.common.CommonConfig;
import com.openup.common.core.constants.CommonKeys;
import com.openup.common.core.util.PrefsHelper;
import com.openup.common.core.util.PublicParams;
import com.openup.common.core.util.ThreadPoolMgr;
import com.openup.common.tool.LogUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class MsSDK extends SdkLifecycleDispatcher {
    /**
     * Preference key passed to PrefsHelper.init, lower-cased once at class load.
     */
    private static final String globalZoneKey = "KEY_ADS_GLOBAL_ZONE_FOREIGN".toLowerCase();
    public static final String KEY_ADS_ABTEST_DISENALBE = "KEY_ADS_ABTEST_DISENALBE".toLowerCase();
    /**
     * Held weakly so the last Activity is not kept alive after it is gone; getContext falls back
     * to appContext once it is collected.
     */
    private static WeakReference<Activity> activityRef;
    public static String impressData;
    public static AtomicBoolean sInited = new AtomicBoolean(false);
    private static String sdkTag;
    private static Context appContext;

    protected static void rememberActivity(Activity activity) {
        if (activity != null) {
            if (activityRef != null) {
                activityRef.clear();
            }
            activityRef = new WeakReference<>(activity);
        }
    }

    public static PrivacyManager.AccessPrivacyInfoStatusEnum getAccessPrivacyInfoStatus(Context context, PrivacyManager.AccessPrivacyNameEnum privacyName) {
        if (context == null) {
            return PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnkown;
        }
        return PrivacyManager.loadPrivacyStatus(context, privacyName);
    }

    public static Context getContext(){
        if (activityRef != null && activityRef.get() != null){
            return activityRef.get();
        }
        return appContext;
    }

    public static void init(Context context, MsSdkInitializationListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("context should not be null");
        }

        // The flag is set before any other work, so a second call, even with a different listener,
        // only logs a warning and returns.
        if (sdkInited) {
            Log.w(sdkTag, "MSSDK已经进行过初始化");
            return;
        }
        sdkInited = true;
        sdkTag = SdkStateHolder.getTag();
        if (listener != null) {
            SdkStateHolder.setInitializationListener(listener);
        }
        LogUtil.setTag(sdkTag);


        // A non-Activity context still works; getContext then returns the application context
        // until some Activity is remembered, for example by MsRewardVideoAd.
        if (context instanceof Activity) {
            MsSDK.rememberActivity((Activity) context);
        }else {
            Log.w(sdkTag, "Please init SDK with activity ", null);
        }
        appContext = context.getApplicationContext();

        PrefsHelper.init(context, globalZoneKey, true);

        initSdkComponents(context);
    }

    public static boolean isLogOpened() {
        return OnlineConfig.getInstance().isAppActive();
    }

    public static boolean isSdkInited() {
        return sInited.get();
    }

    public static void setAccessPrivacyInfoStatus(Context context, PrivacyManager.AccessPrivacyNameEnum privacyName, PrivacyManager.AccessPrivacyInfoStatusEnum statusEnum) {
        if (context == null) {
            return;
        }
        PrivacyManager.savePrivacyStatus(context, privacyName, statusEnum);
    }

    public static void setDebuggable(boolean debuggable) {
        CommonConfig.setDebuggable(debuggable);
        LogUtil.setLogEnabled(false);
    }

    private static void initSdkComponents(Context context) {
        CommonConfig.init(context, true);
        // The string table refresh runs on a pool thread, so init does not wait for it, and a
        // failed refresh only logs a hint.
        ThreadPoolMgr.runTask(new Runnable() {
            @Override
            public void run() {
                if (!AdsStrTable.freshValues()){
                    LogUtil.tipLog("AdsStrTable exist empty string!");
                }
            }
        });

        // Shared parameters later sent with the config request: the version code (3001) under the
        // version key and the version name as the sub-version.
        PublicParams.putParam(CommonKeys.versionKey, String.valueOf(BuildConfig.VERSION_CODE));
        PublicParams.putParam("__sub_ver", BuildConfig.VERSION_NAME);
        PublicParams.putParam("__sdk_platform", "mssdk");
        PublicParams.put("__env", "1");

        // Copy-on-write, so dispatch can read the list while entries are added without locking.
        lifecycleListeners = new CopyOnWriteArrayList<>();
        // Without MAX the listener gets a failure and init stops here. No lifecycle listeners are
        // added and the config manager never starts, while sdkInited stays true, so init cannot
        // run again.
        if (!MediationChecker.isMaxAvailable()){
            SdkStateHolder.getInitializationListener().onInitializationFail(MsAdPlatform.MAX.getPlatformName() + " missing, please check it ");
            return;
        }

        // IronSource gets lifecycle events only when its classes are present.
        if (MediationChecker.isIronSourceAvailable()){
            lifecycleListeners.add(new IronSourceLifecycleListener());
        }

        // Without a network the listener hears of it at once, and the config is fetched when the
        // network comes back.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            SdkStateHolder.getInitializationListener().onInitializationFail("no network");
        }
        MsConfigManager.getInstance().start();
    }

}
