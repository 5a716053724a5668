/*
 * Connects the game to the AppsFlyer library. initSDK configures tracking, starts it, and links
 * the AppsFlyer id with ALYAnalysis in both directions through AvidlySDK. The static helpers then
 * forward custom events and Play Billing purchases. The activity saved by initSDK is shared static
 * state that getAppsFlyerOpenId, logEvent and logPay read, so initSDK has to run before any of
 * them.
 */
package org.cocos2dx.javascript.sdk;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.quaviro.crown.android.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerSDK {
    private static AppsFlyerSDK mInstance;
    private static String TAG = "AppsFlyerSDK";
    private static Activity mActivity;
    public static AppsFlyerSDK getInstance() {
        if (mInstance == null) {
            mInstance = new AppsFlyerSDK();
        }
        return mInstance;
    }

    public void initSDK(Activity activity, boolean privacyStatus) {
        mActivity = activity;

        // Each conversion and attribution callback only writes its keys and values to the debug
        // log. None of these results reach the game.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + attributionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };
        String afDevKey = mActivity.getString(R.string.AppsFlyer_dev_key);
        AppsFlyerLib.getInstance().init(afDevKey, conversionListener, mActivity);

        // The customer user id is set before start(), so it is already in place when tracking
        // begins.
        String avidlyOid = AvidlySDK.getAvidlyOpenId();
        AppsFlyerLib.getInstance().setCustomerUserId(avidlyOid);
        // Collection of the Android ID, the IMEI and the OAID is switched off before start() is
        // called.
        AppsFlyerLib.getInstance().setCollectAndroidID(false);
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setCollectOaid(false);
        AppsFlyerLib.getInstance().start(mActivity);

        // The UID is read only after start() and handed to ALYAnalysis.setAFId. Each SDK then
        // holds the other's id.
        String appsflyer_id = getAppsFlyerOpenId();
        AvidlySDK.setAppsFlyerId(appsflyer_id);

    }

    /**
     * Reads the activity stored by initSDK, so this call must come after initialization.
     */
    public static String getAppsFlyerOpenId() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(mActivity);
    }

    /**
     * Replaces the customer user id that initSDK set from the ALY open id.
     */
    public static void setUserID(String userid) {
        AppsFlyerLib.getInstance().setCustomerUserId(userid);
    }

    /**
     * The JSON is flattened to string values, so {"level":5} is sent as level = "5". Text that
     * cannot be parsed gives an empty map, and the event is still logged.
     */
    public static void logEvent(String eventName, String logData) {
        Map<String, Object> eventValue = BatataSDK.jsonObjectToHashMap(logData);
        AppsFlyerLib.getInstance().logEvent(mActivity, eventName, eventValue);
    }

    /**
     * The event is always sent as AFInAppEventType.PURCHASE, whatever eventName holds. Revenue and
     * currency are added only when skuDetail is given.
     */
    public static void logPay(String eventName, Purchase purchase, SkuDetails skuDetail) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // Only the first SKU of the purchase is reported.
        eventValue.put("af_content_id", purchase.getSkus().get(0));
        if (purchase.getAccountIdentifiers() != null) {
            // The profile id attached to the purchase is used as the content type, but only when
            // account identifiers exist.
            eventValue.put("af_content_type", purchase.getAccountIdentifiers().getObfuscatedProfileId());
        }
        if (skuDetail != null) {
            // Price micros are divided by one million and formatted with two decimals: 4990000
            // gives "4.99". Because the pattern has no integer digit, 990000 gives ".99". The
            // revenue is stored as a String.
            DecimalFormat df = new DecimalFormat(".00");
            eventValue.put("af_revenue", df.format(skuDetail.getPriceAmountMicros() / 1000000f));
            eventValue.put("af_currency", skuDetail.getPriceCurrencyCode());
        }
        // The order id, raw purchase JSON and signature are copied straight from the Play Billing
        // Purchase.
        eventValue.put("af_order_id",    purchase.getOrderId());
        eventValue.put("af_original",    purchase.getOriginalJson());
        eventValue.put("af_signature",   purchase.getSignature());
        AppsFlyerLib.getInstance().logEvent(mActivity, AFInAppEventType.PURCHASE, eventValue);
    }
}
