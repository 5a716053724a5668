/*
 * Stand-in for the maker's analytics SDK (not served by any registry). It makes a user id and an
 * open id once and keeps them in this machine's shared preferences, tells init success and the
 * registered user-id listeners, and records each event (and the ids handed to it) in EVENTS,
 * printing each line. It sends nothing.
 */
package com.zaltavik.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltavik.analysis.sdk.api.GetUerIdListener;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ALYAnalysis {
    public interface TasdkinitializdListener {
        void onSuccess(String msg);

        void onFail(String msg);
    }

    /** Every recorded call, as "name params", in order. */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();
    private static final List<GetUerIdListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static String sUserId;

    public static void init(Context context, String productId, String channelId, TasdkinitializdListener listener) {
        if (context == null || TextUtils.isEmpty(productId)) {
            if (listener != null) listener.onFail("context and productId are required");
            return;
        }
        sUserId = storedId(context, "user_id");
        record("init", productId + " " + channelId);
        for (GetUerIdListener l : LISTENERS) {
            l.onSuccess(sUserId);
        }
        if (listener != null) listener.onSuccess("init success");
    }

    /** Null until init has run. */
    public static String getUserId() {
        return sUserId;
    }

    public static String getOpenId(Context context) {
        return storedId(context, "open_id");
    }

    public static void registGetUserIdListener(GetUerIdListener listener) {
        LISTENERS.add(listener);
    }

    public static void unregistGetUserIdListener(GetUerIdListener listener) {
        LISTENERS.remove(listener);
    }

    public static void disableAccessPrivacyInformation() {
        record("disableAccessPrivacyInformation", "");
    }

    public static void setAFId(String id) {
        record("setAFId", id);
    }

    public static void setFirebaseId(String id) {
        record("setFirebaseId", id);
    }

    public static void log(String eventName, Map<String, String> params) {
        record(eventName, String.valueOf(params));
    }

    public static String getVersion() {
        return "stand-in-1.0";
    }

    private static String storedId(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("aly_analysis_standin", Context.MODE_PRIVATE);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    private static void record(String name, String params) {
        String line = name + " " + params;
        EVENTS.add(line);
        System.out.println("ALYAnalysis " + line);
    }
}
