/*
 * Sets up ALYAnalysis statistics and the CServiceSdk support service, and provides static helpers
 * for ids, events, purchase reports, login and feedback. The outcome of each initialization is
 * kept in a static flag that only the matching success callback sets. logPay requires the
 * analytics flag, and feedback requires both flags. The activity saved by initSDK is read by
 * getAndroidId, getAvidlyOpenId and feedback, so they depend on initSDK having run.
 */
package org.cocos2dx.javascript.sdk;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.zaltavik.account.ALYLogin;
import com.zaltavik.sdk.ALYAnalysis;
import com.zaltavik.zflog.ZFLogReport;
import com.android.billingclient.api.Purchase;
import com.quaviro.crown.android.R;
import com.zaldavan.sdk.cservice.CServiceSdk;
import com.zaldavan.sdk.cservice.InitCallback;
import com.zaldavan.sdk.cservice.listener.CSSExistNewReplyCallback;

import java.util.Map;

public class AvidlySDK {
    private static AvidlySDK mInstance;
    private static String TAG = "AvidlySDK";
    private static Activity mActivity;
    /**
     * Both flags start false and turn true only in the success callbacks. Failure callbacks leave
     * them false.
     */
    private static Boolean isInitCssdk  = false;
    private static Boolean isInitTasdk = false;

    public static AvidlySDK getInstance() {
        if (mInstance == null) {
            mInstance = new AvidlySDK();
        }
        return mInstance;
    }

    public void initSDK(Activity activity, boolean privacyStatus) {
        mActivity = activity;
        String productId  = mActivity.getString(R.string.Avidly_product_id);
        String channleId  = mActivity.getString(R.string.Avidly_channel_id);
        // A refusal is applied before ALYAnalysis.init is called.
        if (!privacyStatus) {
            collectionForbid();
        }
        
        // 初始化ALY统计
        ALYAnalysis.init(mActivity.getApplicationContext(), productId, channleId, new ALYAnalysis.TasdkinitializdListener (){
            @Override
            public void onSuccess(String msg) {
                isInitTasdk = true;
                // If this callback never runs, FirebaseSDK.initAnalytics is never called from this
                // class.
                FirebaseSDK.initAnalytics();
            }

            @Override
            public void onFail(String s) {}
        });

        // 初始化客服SDK
        CServiceSdk.initSdk(mActivity.getApplicationContext(), productId, new InitCallback(){
            @Override
            public void onInitSuccess() {
                isInitCssdk = true;
                // Registered only after the support SDK succeeds. Both reply callbacks ignore
                // their results.
                CServiceSdk.setNewReplayCallback(new CSSExistNewReplyCallback(){
                    @Override
                    public void hasNewReplySuccess(boolean b) {}
                    @Override
                    public void hasNewReplyFail(String s) {}
                });
            }
            @Override
            public void onInitFailed(String s) {}
        });
    }

    public void collectionForbid() {
        //禁止收集隐私信息
        ALYAnalysis.disableAccessPrivacyInformation();
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(mActivity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAvidlyUserId() {
        return ALYAnalysis.getUserId();
    }

    public static String getAvidlyOpenId() {
        return ALYAnalysis.getOpenId(mActivity.getApplicationContext());
    }

    public static void setAppsFlyerId(String id) {
        ALYAnalysis.setAFId(id);
    }

    /**
     * Every JSON value arrives as a string, for example {"lv":3} becomes lv = "3".
     */
    public static void logEvent(String eventName, String logData) {
        Map<String, String> eformatParamsMap = BatataSDK.getInstance().jsonObjectToHashMap(logData);
        ALYAnalysis.log(eventName, eformatParamsMap);
    }

    public static void logPay(String eventName, Purchase purchase) {
        // Reports made before analytics initialization succeeds are dropped, not queued.
        if (!isInitTasdk) return; 
        ZFLogReport.logReport(eventName, purchase.getOriginalJson(), purchase.getSignature());
    }

    public static void userLogin(int loginType, String id, String token) {
        // Type 1 passes only the id as a guest login. Type 2 passes the id and token as a Facebook
        // login, with an empty middle argument. Any other type is ignored.
        if (loginType == 1) {
            ALYLogin.guestLogin(id);
        } else if (loginType == 2) {
            ALYLogin.facebookLogin(id, "", token);
        }
    }

    public static String getVersion() {
        return ALYAnalysis.getVersion();
    }

    /**
     * If either initialization has not succeeded, the call only writes a log line.
     */
    public static void feedback() {
        if (isInitTasdk && isInitCssdk) {
            CServiceSdk.feedback(mActivity.getApplicationContext());
        } else {
            Log.i(TAG, "feedback fail");
        }
    }
}
