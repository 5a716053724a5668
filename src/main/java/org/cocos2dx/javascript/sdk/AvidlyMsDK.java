/*
 * Runs rewarded video ads through MsSDK. initSDK records GDPR consent, then starts initialization
 * at most once at a time. On success it creates the reward ad object, attaches the display
 * listener and begins the load cycle. Results go back to the script side as AdMgr calls passed to
 * Utils.codeFunctionString. The static mRewardVideoAd and mPlacement and the singleton's isLoaded
 * flag are shared between the SDK callbacks and the static showRewardAd, isReady and loadAdsManual
 * methods. Those methods return false or do nothing until initialization has succeeded.
 */
package org.cocos2dx.javascript.sdk;

import android.app.Activity;
import android.util.Log;

import com.ms.sdk.MsRewardVideoAd;
import com.ms.sdk.MsSDK;
import com.ms.sdk.listener.MsSdkInitializationListener;
import com.ms.sdk.privacy.PrivacyManager;
import com.ms.sdk.wrapper.video.MsRewardVideoAdListener;
import com.ms.sdk.wrapper.video.MsRewardVideoLoadCallback;

import org.cocos2dx.javascript.Utils;

public class AvidlyMsDK {
    private static AvidlyMsDK mInstance;
    private static String TAG = "MsSDK";
    private static Activity mActivity;
    /**
     * Set by showRewardAd just before show() and read by the reward callbacks. It stays empty
     * until the first show.
     */
    private static String mPlacement = "";
    private int initStatus  = 0;    //0-未初始化,1-初始化中,2-已初始化,-1-初始化失败
    /**
     * True only between onLoadSuccessed and the next loadAds call.
     */
    private boolean isLoaded = false;
    public static AvidlyMsDK getInstance() {
        if (mInstance == null) {
            mInstance = new AvidlyMsDK();
        }
        return mInstance;
    }

    private static MsRewardVideoAd mRewardVideoAd;

    public void initSDK(Activity activity, boolean privacyStatus) {
        mActivity = activity;
        // Consent is written on every call, even when initialization is already running or
        // finished.
        if (privacyStatus) {
            // 客户提示用户已经阅读APP内EULA/GDPR（最终用户许可协议/通用数据保护条例）、隐私政策和信息使用政策
            MsSDK.setAccessPrivacyInfoStatus(activity, PrivacyManager.AccessPrivacyNameEnum.GDPR, PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusAccepted);
        } else {
             // 客户提示用户拒绝EULA/GDPR（最终用户许可协议/通用数据保护条例）、隐私政策和信息使用政策
             MsSDK.setAccessPrivacyInfoStatus(activity,PrivacyManager.AccessPrivacyNameEnum.GDPR, PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied);
        }
        switch (initStatus) {
            // A repeat call while initialization is running does nothing more.
            case 1:
                break;
            // If initialization is already done, success is reported again so the caller still
            // receives AdMgr.initSuccess.
            case 2:
                Utils.codeFunctionString("AdMgr.initSuccess();");
                break;
            // Covers both 0 and -1, so a call after a failed initialization starts it again.
            // Status becomes 1 before MsSDK.init, so calls that arrive meanwhile fall into case 1.
            default:
                initStatus =  1;
                MsSDK.init(mActivity, new MsSdkInitializationListener(){
                    @Override
                    public void onInitializationSuccess() {
                        Log.i(TAG, "onInitializationSuccess");
                        initStatus =  2;
                        // Created only after initialization succeeds. The static methods check it
                        // for null to tell whether setup is complete.
                        mRewardVideoAd = MsRewardVideoAd.getInstance(mActivity);
                        mRewardVideoAd.setVideoAdListener(new MsRewardVideoAdListener(){
                            @Override
                            public void onVideoAdClicked() {
                                Log.d(TAG, "onVideoAdClicked: MsRewardVideoAdListener");
                            }

                            @Override
                            public void onVideoAdClosed() {
                                Log.d(TAG, "onVideoAdClosed: MsRewardVideoAdListener");
                            }

                            @Override
                            public void onVideoAdDisplayed() {
                                Log.d(TAG, "onVideoAdDisplayed: MsRewardVideoAdListener");
                            }

                            @Override
                            public void onVideoAdReward() {
                                Log.d(TAG, "onVideoAdReward: MsRewardVideoAdListener");
                                // With placement "shop" this runs AdMgr.adsCallBack('shop', 1);
                                Utils.codeFunctionString(String.format("AdMgr.adsCallBack('%s', 1);", mPlacement));
                            }

                            @Override
                            public void onVideoAdDontReward(String errorInfo) {
                                Log.d(TAG, "onVideoAdDontReward: MsRewardVideoAdListener " + errorInfo);
                                // The second argument is the result code: 0 means no reward and -1
                                // means the show failed. In both cases the SDK's error text is
                                // passed as the third argument.
                                Utils.codeFunctionString(String.format("AdMgr.adsCallBack('%s', 0, '%s');", mPlacement, errorInfo));
                            }

                            @Override
                            public void onVideoAdShowFailed(String errorInfo) {
                                Log.d(TAG, "onVideoAdShowFailed: MsRewardVideoAdListener " + errorInfo);
                                Utils.codeFunctionString(String.format("AdMgr.adsCallBack('%s', -1, '%s');", mPlacement, errorInfo));
                            }
                        });
                        // Loading starts before the success notice is sent to the script side.
                        loadAds();
                        Utils.codeFunctionString("AdMgr.initSuccess();");
                    }

                    @Override
                    public void onInitializationFail(String errorInfo) {
                        Log.i(TAG, "MsSDK onInitializationFail: " + errorInfo);
                        // Setting -1 sends the next initSDK call through the default branch, which
                        // retries.
                        initStatus = -1;
                        Utils.codeFunctionString(String.format("AdMgr.initError('%s');", errorInfo));
                    }
                });
        }
    }

    /**
     * Clears isLoaded and replaces the load callback, so isReady reports false until
     * onLoadSuccessed fires again.
     */
    public void loadAds() {
        isLoaded = false;
        mRewardVideoAd.setLoadCallback(new MsRewardVideoLoadCallback(){
            @Override
            public void onLoadFailed() {
                Log.d(TAG, "onLoadFailed: MsRewardVideoLoadCallback");
                isLoaded = false;
                // A failed load calls loadAds again immediately, registering a fresh callback, and
                // then reports false to the script side.
                loadAds();
                Utils.codeFunctionString(String.format("AdMgr.onLoadCallBack(false);"));
            }

            @Override
            public void onLoadSuccessed() {
                Log.d(TAG, "onLoadSuccessed: MsRewardVideoLoadCallback");
                isLoaded = true;
                Utils.codeFunctionString(String.format("AdMgr.onLoadCallBack(true);"));
            }
        });
    } 

    public static boolean showRewardAd(String placement) {
        if (mRewardVideoAd == null) return false;
        if (isReady()) {
            mPlacement = placement;
            mRewardVideoAd.show(placement);
            // mInstance is non-null here, because mRewardVideoAd is set only inside the callback
            // of the singleton's initSDK. Calling loadAds right after show clears isLoaded, so
            // another show is refused until a new load succeeds.
            mInstance.loadAds();
            return true;
        } else {
            Log.d(TAG, "onClick: videoad not ready");
            return false;
        }
    }

    public static boolean isReady() {
        // Both the local load flag and the SDK's own readiness must be true.
        if (mRewardVideoAd != null && mInstance.isLoaded) {
            return mRewardVideoAd.isReady();
        } else { 
            return false; 
        }
    }

    /**
     * Does nothing until initialization has created the reward ad.
     */
    public static void loadAdsManual() {
        if (mRewardVideoAd != null) {
            mInstance.loadAds();
        }
    }
}
