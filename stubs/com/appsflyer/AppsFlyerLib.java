/*
 * Stand-in for the AppsFlyer attribution SDK, which cannot do its work here (no attribution service
 * can be reached). It keeps the dev key, customer id and collection switches; start() reports an
 * organic install to the conversion listener; the AppsFlyer UID is made once and kept in this
 * app's prefs; events are sent nowhere: they are logged and kept, as "name values", in EVENTS.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerStandIn";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** Every logged event, in order, as "eventName {values}". */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private String customerUserId;
    private boolean collectAndroidId = true;
    private boolean collectImei = true;
    private boolean collectOaid = true;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    public synchronized void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public synchronized void setCollectAndroidID(boolean collect) {
        collectAndroidId = collect;
    }

    public synchronized void setCollectIMEI(boolean collect) {
        collectImei = collect;
    }

    public synchronized void setCollectOaid(boolean collect) {
        collectOaid = collect;
    }

    public synchronized void start(Context context) {
        if (devKey == null || devKey.isEmpty()) {
            Log.e(TAG, "start: init() with a dev key first");
            return;
        }
        started = true;
        SharedPreferences prefs = prefs(context);
        boolean firstLaunch = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).apply();
        Log.i(TAG, "start uid=" + getAppsFlyerUID(context) + " customer=" + customerUserId + " collect androidId/imei/oaid="
                + collectAndroidId + "/" + collectImei + "/" + collectOaid);
        if (conversionListener != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("af_status", "Organic");
            data.put("is_first_launch", firstLaunch);
            conversionListener.onConversionDataSuccess(data);
        }
    }

    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new SecureRandom().nextLong());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public synchronized void logEvent(Context context, String eventName, Map<String, Object> values) {
        if (!started) {
            Log.w(TAG, "logEvent before start: " + eventName);
        }
        String line = eventName + " " + values;
        EVENTS.add(line);
        Log.i(TAG, "logEvent customer=" + customerUserId + " " + line);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("appsflyer_stand_in", Context.MODE_PRIVATE);
    }
}
