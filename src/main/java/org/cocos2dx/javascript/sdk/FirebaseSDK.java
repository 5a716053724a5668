/*
 * Wraps Firebase Analytics behind static state. initSDK stores the activity and analytics instance
 * and turns collection on or off. initAnalytics grants analytics-storage consent and passes the
 * app instance ID to ALYAnalysis once it resolves. logEvent turns a JSON string into a Bundle and
 * logs it. initSDK must run before the other two, since both depend on the fields it sets.
 */
package org.cocos2dx.javascript.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.zaltavik.sdk.ALYAnalysis;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

public class FirebaseSDK {
    private static String TAG = "FirebaseSDK";

    private static Activity mActivity;
    private static FirebaseAnalytics fbInstance;

    /**
     * Creates one instance on the first call and returns it afterwards; the fields the methods use
     * are static, so every instance shares them.
     */
    public static FirebaseSDK getInstance() {
        if (mInstance == null) {
            mInstance = new FirebaseSDK();
        }
        return mInstance;
    }

    private static FirebaseSDK mInstance = null;

    public void initSDK(final Activity activity, boolean collectionEnabled) {
        mActivity = activity;
        fbInstance = FirebaseAnalytics.getInstance(mActivity);
        fbInstance.setAnalyticsCollectionEnabled(collectionEnabled);
    }

    public static void initAnalytics() {
        HashMap<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentMap = new HashMap<>();
        // Only analytics storage goes into the map, so this call sets no other consent type.
        consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);

        FirebaseAnalytics.getInstance(mActivity).setConsent(consentMap);

        FirebaseAnalytics.getInstance(mActivity).getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // A failed lookup is dropped without notice, leaving ALYAnalysis without a
                // Firebase ID.
                if (task.isSuccessful()) {
                    String firebase_id = task.getResult();
                    ALYAnalysis.setFirebaseId(firebase_id);
                }
            }
        });
    }

    // 逻辑事件
    public static void logEvent(String eventName, String params) {
        // Events logged before initSDK are discarded, not queued.
        if (fbInstance == null) {
            return;
        }

        Bundle bundle = BatataSDK.getInstance().jsonObjectToBundle(params);
        fbInstance.logEvent(eventName, bundle);
    }
}
