/*
 * Acts as the entry point the game's scripts call. Facebook starts as soon as the activity is set.
 * The other trackers start after the privacy answer, and ads start through a separate call. Login,
 * event and payment logs fan out to several SDKs. The class also converts JSON strings and sends
 * results back to the script side as code evaluated on the Cocos GL thread. The activity saved by
 * initSDK is read by initAds, privacyInitSdk, initDeviceGAID, getDeviceAID and isAndroidPad, so
 * initSDK must come first. The privacy answer kept by privacyInitSdk is also read later by
 * initAds.
 */
package org.cocos2dx.javascript.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.zaltavik.analysis.utils.AdvertisingIdHelper;

import java.util.HashMap;
import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class BatataSDK {
    private static BatataSDK mInstance;
    private static String TAG   = "BatataSDK";
    private static Activity mActivity;

    public static BatataSDK getInstance() {
        if (mInstance == null) {
            mInstance = new BatataSDK();
        }
        return mInstance;
    }
    /**
     * Only Facebook starts here. The other SDKs wait for privacyInitSdk.
     */
    public void initSDK(Activity activity){
        mActivity = activity;
        FacebookSDK.getInstance().initSDK(mActivity);
    }

    /**
     * Uses the status from the last privacyInitSdk call, or true if that method was never called.
     */
    public static void initAds() {
        //广告sdk
        AvidlyMsDK.getInstance().initSDK(mActivity, privacyStatus);
    }

    /**
     * Defaults to true.
     */
    private static boolean privacyStatus = true;

    public static void privacyInitSdk(boolean status) {
        // 咨询隐私协议后调用
        privacyStatus = status;
        // FirebaseSDK goes first because ALY's init success starts Firebase analytics through
        // FirebaseSDK's activity. AvidlySDK goes before AppsFlyerSDK because AppsFlyerSDK.initSDK
        // reads the ALY open id through AvidlySDK's activity.
        FirebaseSDK.getInstance().initSDK(mActivity, privacyStatus);
        AvidlySDK.getInstance().initSDK(mActivity, privacyStatus);
        AppsFlyerSDK.getInstance().initSDK(mActivity, privacyStatus);
        // When privacy is refused, no advertising id is fetched, deviceGAID stays "null", and
        // ThinkingSDK is not initialized from here.
        if (privacyStatus) {
            initDeviceGAID();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Holds the four-letter string "null", not a null reference. getDeviceGAID returns it until a
     * lookup succeeds.
     */
    private static String deviceGAID  	 = "null";
    /**
     * Starts a worker thread and then joins it, so the caller blocks until the lookup and
     * ThinkingSDK initialization finish. If the wait is interrupted, the exception is logged and
     * the method returns while the worker keeps running.
     */
    public static void initDeviceGAID() {
        Thread thread =  new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    AdvertisingIdHelper.AdInfo adInfo = AdvertisingIdHelper.getAdvertisingIdInfo(mActivity);
                    if (adInfo !=  null) {
                        deviceGAID = adInfo.getId();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when the lookup threw or returned null, in which case it passes
                // "null".
                ThinkingSDK.getInstance().initSDK(mActivity, deviceGAID);
            }
        });

        thread.start();

        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the lookup throws or yields null, so callers never receive null.
     */
    public static String getDeviceAID() {
        String aid = "";
        try {
            aid = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return aid == null ? "" : aid;
    }
    public static String getDeviceGAID() {
        return deviceGAID;
    }

    public static void logLoginEvent(int type, String id, String token) {
        AvidlySDK.userLogin(type, id, token);
        ThinkingSDK.userLogin(id);
    }

    public static void logLogoutEvent(String str) {
        // Only ThinkingSDK is told about the logout.
        ThinkingSDK.userLogout();
    }

    /**
     * The same name and raw JSON go to three SDKs, and each one parses the JSON itself.
     */
    public static void logCommonEvent(String eventName, String logData) {
        AvidlySDK.logEvent(eventName, logData);
        FirebaseSDK.logEvent(eventName, logData);
        AppsFlyerSDK.logEvent(eventName, logData);
    }

    public static void logThinkingEvent(String eventName, String logData) {
        ThinkingSDK.logEvent(eventName, logData);
    }

    /** pay **/
    public static void logPayEvent(String eventName, Purchase purchase, SkuDetails skuDetail) {
        // AvidlySDK drops the report when its analytics is not ready, while AppsFlyerSDK always
        // sends.
        AvidlySDK.logPay(eventName, purchase);
        AppsFlyerSDK.logPay(eventName, purchase, skuDetail);
    }

    public static void openFeedback() {
        AvidlySDK.feedback();
    }

    /**
     * Returns a raw HashMap of string values: {"a":1,"b":true} gives "1" and "true". A parse error
     * is logged, and the method returns whatever was read so far, which is an empty map when the
     * text is not JSON.
     */
    public static HashMap jsonObjectToHashMap(String strJsonObj) {
        HashMap<String, String> data = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(strJsonObj);
            Iterator iterator = jsonObject.keys();
            String key = null;
            String value = null;
    
            while (iterator.hasNext()) {
                key = (String) iterator.next();
                value = jsonObject.getString(key);
                data.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Performs the same string conversion as jsonObjectToHashMap, but fills a Bundle.
     */
    public static Bundle jsonObjectToBundle(String strJsonObj) {
        Bundle data = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(strJsonObj);
            Iterator iterator = jsonObject.keys();
            String key = null;
            String value = null;
    
            while (iterator.hasNext()) {
                key = (String) iterator.next();
                value = jsonObject.getString(key);
                data.putString(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static void codeEvalString(String eventName, String eventData) {
        // escape the data so it stays inside the single-quoted JS string literal
        String safeData = eventData == null ? null : eventData.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // For event "fackbook_login_cancel" with data "" this produces
        // cc.game.emit('fackbook_login_cancel',''). A null eventData becomes 'null'. The event
        // name is inserted without escaping.
        final String eval = String.format("cc.game.emit('" + eventName + "','%s')" , safeData);
        // Evaluation happens later on the GL thread. Exceptions there are logged and never reach
        // the caller.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Cocos2dxJavascriptJavaBridge.evalString(eval);  
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The string is evaluated exactly as given, so the caller must supply complete, valid script
     * code.
     */
    public static void codeFunctionString(final String eventFuncString) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Cocos2dxJavascriptJavaBridge.evalString(eventFuncString);  
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static boolean isAndroidPad() {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        
        Display display = wm.getDefaultDisplay();
        
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        
        // 屏幕宽度
        float screenWidth = displayMetrics.widthPixels / displayMetrics.xdpi;
        // 屏幕高度
        float screenHeight = displayMetrics.heightPixels / displayMetrics.ydpi;
        // 1200x1920 pixels at 240 dpi is 5 by 8 inches, a diagonal of about 9.4, so the device
        // counts as a pad. 1080x2340 at 400 dpi gives about 6.4, so it does not.
        double screenInches = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow( screenHeight, 2));
        // 不小于7英寸则为Pad
        if (screenInches >= 7.0) {
            return true;
        }
        return false;
    }
}
