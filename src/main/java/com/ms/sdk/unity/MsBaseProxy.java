/*
 * Static bridge between a game engine and the SDK: it holds the current activity weakly,
 * initializes the SDK with a proxy callback, and hands the same activity and callback to the
 * banner, interstitial and reward video helpers. Later engine calls are forwarded to those helpers
 * by placement id, and focus changes decide whether the ad helpers may send messages. The activity
 * comes from setActivity or, through reflection on framework internals, from getCurrentActivity.
 */
package com.ms.sdk.unity;

import android.app.Activity;

import com.ms.sdk.MsSDK;
import com.ms.sdk.listener.MsSdkInitializationListener;
import com.ms.sdk.managerad.config.OnlineConfig;
import com.ms.sdk.wrapper.banner.MsGameEasyBannerWrapper;
import com.openup.common.tool.LogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Map;

public class MsBaseProxy {

    static final public String TAG = "MsPolyProxy ===>";
    /**
     * Weak so the proxy does not keep a destroyed activity alive; read it through getActivity,
     * which handles a cleared reference.
     */
    static public WeakReference<Activity> sActivity;


    /**
     * User is not European union user.
     **/
    static final public String Function_User_IsNot_European_User = "user_not_is_european_union";                          // 用户非欧盟用户

    /**
     * User is European union user.
     **/
    static final public String Function_User_Is_European_User = "user_is_european_union";                            // 用户为欧盟用户

    /**
     * User accepts access privacy infomation.
     **/
    static final public String Function_Access_Privacy_Info_Accepted = "accepte_access_privacy_information";    // 用户同意访问隐私信息

    /**
     * User refuse to access privacy info defined.
     **/
    static final public String Function_Access_Privacy_Info_Defined = "define_access_privacy_information";      // 用户拒绝访问隐私信息

    /**
     * User Can not access privacy info defined service.
     **/
    static final public String Function_Access_Privacy_Info_Failed = "fail_access_privacy_information";      // 用户取消访问隐私信息

    /**
     * A null activity returns before anything is bound. The activity is stored before init so code
     * run during init can already find it, and both init outcomes reach the engine as
     * "MS_Init_Complete" with "success" or the failure message.
     */
    static public void bindSDKWithPolyProxyCallback(Activity activity, MsPolyProxyCallback callback) {
        if (activity == null) {
            return;
        }
        setActivity(activity);

        MsSDK.init(activity, new MsSdkInitializationListener() {
            @Override
            public void onInitializationSuccess() {
                if (callback != null) {
                    callback.invokeUnitySendMessage("MS_Init_Complete", "success", "");
                }
            }

            @Override
            public void onInitializationFail(String message) {
                if (callback != null) {
                    callback.invokeUnitySendMessage("MS_Init_Complete", message, "");
                }
            }
        });
        MsGameEasyBannerWrapper.getInstance().setGameActivity(activity);
        MsGameEasyBannerWrapper.getInstance().setPolyProxyCallback(callback);

        MsSDKUnityInterstitialImpl.getInstance().setActivity(activity);
        MsSDKUnityInterstitialImpl.getInstance().setUnityCallback(callback);
        MsSDKUnityVideoImpl.getInstance().setActivity(activity);
        MsSDKUnityVideoImpl.getInstance().setUnityCallback(callback);
        // Focus is assumed before any onApplicationFocus call arrives.
        setApplicationDefaultFoucus(true);
        // Captured from the activity at bind time; -1 means no activity has been bound yet.
        sActivityOrentation = activity.getResources().getConfiguration().orientation;


    }

    /**
     * Defaults to 0; MsPolyProxy sets 11 once it finds Unity's send method.
     */
    private static int gameEngineType;

    static public void setGameEngineType(int type) {
        gameEngineType = type;
    }

    static public int getGameEngineType() {
        return gameEngineType;
    }

    public static void unityLogi(String tag, String message) {
        LogUtils.logInfo(tag + message);

    }

    static public boolean isLogOpened() {
        return MsSDK.isLogOpened();
    }


    static public void setDebuggable(boolean open) {
        MsSDK.setDebuggable(open);
    }


    // ************************************  banner  ********************************************

    /**
     * 显示顶部banner
     *
     * @param bannerId
     */
    static public void showTopBanner(String bannerId) {
        MsGameEasyBannerWrapper.getInstance().showBanner(bannerId, MsGameEasyBannerWrapper.TOP);
    }

    /**
     * 显示底部banner
     *
     * @param bannerId
     */
    static public void showBottomBanner(String bannerId) {
        MsGameEasyBannerWrapper.getInstance().showBanner(bannerId, MsGameEasyBannerWrapper.BOTTOM);
    }

    static public void hideTopBanner() {
        MsGameEasyBannerWrapper.getInstance().hideBanner(MsGameEasyBannerWrapper.TOP);
    }

    static public void hideBottomBanner() {
        MsGameEasyBannerWrapper.getInstance().hideBanner(MsGameEasyBannerWrapper.BOTTOM);
    }

    static public void removeBanner(String bannerId) {
        MsGameEasyBannerWrapper.getInstance().removeBanner(bannerId);
    }

    /**
     * Replaces the held activity only when it differs or has been collected, e.g. holding A and
     * passed B clears A and stores B, while passing A again keeps the existing reference; null is
     * ignored.
     */
    static public void setActivity(Activity activity) {

        if (activity == null) {
            return;
        }

        if (sActivity == null) {
            sActivity = new WeakReference<>(activity);
        } else {
            if (sActivity.get() != null && sActivity.get() != activity) {
                sActivity.clear();
            }
            if (sActivity.get() == null) {
                sActivity = new WeakReference<>(activity);
            }
        }
    }

    /**
     * Reads the framework's private activity table by reflection and returns the first record not
     * marked paused, so map order decides when several qualify. Any reflection failure, such as a
     * renamed field, yields null.
     */
    static public Activity getCurrentActivity() {


        try {
            Class activityThread = Class.forName("android.app.ActivityThread");
            Object currentActivityThread = activityThread.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThread.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            Map activities = (Map) activitiesField.get(currentActivityThread);

            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (Throwable throwable) {

        }
        return null;
    }

    public static int sActivityOrentation = -1;

    /**
     * Null if no activity was ever set or the held one has been garbage-collected.
     */
    public static Activity getActivity() {
        Activity act = null;
        if (sActivity == null) {
            ;
        } else {
            act = sActivity.get();
        }
        return act;
    }


    static public void setApplicationDefaultFoucus(boolean isAppFocus) {
        MsGameEasyBannerWrapper.getInstance();
        MsSDKUnityBannerImpl.isAppFocus = isAppFocus;
    }

    /**
     * Config init runs only when focus is gained, while onAppStatusChanged hears both gains and
     * losses; the video and interstitial helpers may send messages only while focused.
     */
    static public void onApplicationFocus(boolean isAppFocus) {

        MsGameEasyBannerWrapper.getInstance().onApplicationFocus(isAppFocus);
        if (isAppFocus) {
            OnlineConfig.getInstance().init();
        }
        MsSDKUnityVideoImpl.getInstance().setCanSendMessages(isAppFocus);
        MsSDKUnityInterstitialImpl.getInstance().setCanSendMessages(isAppFocus);

        OnlineConfig.getInstance().onAppStatusChanged(isAppFocus);
    }

    static public void setTopBannerTopPadding(final int padding) {
        MsGameEasyBannerWrapper.getInstance().setTopBannerTopPadding(padding);
    }

    /**
     * Starts loading the interstitial for this placement.
     */
    static public void setInterstitialCallbackAt(String placemenId) {
        MsSDKUnityInterstitialImpl.getInstance().loadInterstitial(placemenId);
    }

    /**
     * Starts loading the reward video; no placement is passed.
     */
    static public void setRewardVideoLoadCallback() {
        MsSDKUnityVideoImpl.getInstance().loadRewardVideo();

    }

    /**
     * Forwards the show report with both ids to the interstitial helper; the click and close
     * reports below work the same way.
     */
    static public void reportILShowDid(String placemenId, String adunitId) {
        MsSDKUnityInterstitialImpl.getInstance().inspectWrapperOnShow(placemenId, adunitId);
    }

    public static void reportILClick(String placemenId, String adunitId) {
        MsSDKUnityInterstitialImpl.getInstance().inspectWrapperOnClick(placemenId, adunitId);
    }

    public static void reportILClose(String placemenId, String adunitId) {
        MsSDKUnityInterstitialImpl.getInstance().inspectWrapperOnClose(placemenId, adunitId);
    }

    /**
     * Kills this process at once, so no activity lifecycle callbacks run.
     */
    static public void exitAndroidApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    static public void printToken() {

    }

    static public void showInterstitial(String placemenId) {
        MsSDKUnityInterstitialImpl.getInstance().showInterstitial(placemenId);
    }


    static public boolean isInterstitialReady(String placemenId) {

        return MsSDKUnityInterstitialImpl.getInstance().isInterstitialReady(placemenId);
    }

    /**
     * Readiness takes no placement, while showRewardVideo does.
     */
    static public boolean isRewardReady() {
        return MsSDKUnityVideoImpl.getInstance().isRewardVideoReady();
    }

    static public void showRewardVideo(String placemenId) {
        MsSDKUnityVideoImpl.getInstance().showRewardVideo(placemenId);
    }
}
