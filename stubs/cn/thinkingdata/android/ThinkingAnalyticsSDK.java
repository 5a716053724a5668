/*
 * Stand-in for the ThinkingData analytics SDK, which no registry serves. It sends nothing: it keeps
 * identity (device id, guest id, account id), super properties, user properties and tracked events
 * in memory, and logs them. Every tracked event is also kept, as "name properties-JSON", in EVENTS.
 * The device id is made once and kept in this app's prefs; a first event is tracked once per device.
 */
package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    public enum AutoTrackEventType { APP_INSTALL, APP_START, APP_END, APP_CRASH }

    private static final String TAG = "ThinkingStandIn";
    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new ConcurrentHashMap<>();
    private static volatile boolean trackLog = true;

    /** Every tracked event, in order, as "eventName propertiesJSON". */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    private final TDConfig config;
    private final SharedPreferences prefs;
    private final String deviceId;
    private String guestId;
    private String accountId;
    private final JSONObject superProperties = new JSONObject();
    private final JSONObject userProperties = new JSONObject();

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
        prefs = config.context.getSharedPreferences("thinking_stand_in_" + config.appId, Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        deviceId = id;
    }

    /** One instance per app id in a running app, as the real SDK keeps. */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK instance = INSTANCES.get(config.appId);
        if (instance == null || instance.config.context.getApplicationContext() != config.context.getApplicationContext()) {
            instance = new ThinkingAnalyticsSDK(config);
            INSTANCES.put(config.appId, instance);
        }
        return instance;
    }

    public static void enableTrackLog(boolean enabled) {
        trackLog = enabled;
    }

    public synchronized void identify(String id) {
        guestId = id;
        log("identify " + id);
    }

    public synchronized void login(String id) {
        accountId = id;
        log("login " + id);
    }

    public synchronized void logout() {
        log("logout " + accountId);
        accountId = null;
    }

    public synchronized String getDeviceId() {
        return deviceId;
    }

    public synchronized String getDistinctId() {
        return guestId != null ? guestId : deviceId;
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
        log("super properties " + superProperties);
    }

    public synchronized void user_setOnce(JSONObject properties) {
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!userProperties.has(key)) {
                put(userProperties, key, properties.opt(key));
            }
        }
        log("user_setOnce " + userProperties);
    }

    public synchronized void user_set(JSONObject properties) {
        merge(userProperties, properties);
        log("user_set " + userProperties);
    }

    /**
     * In this stub only install and start are tracked, both at the moment of the call, and APP_END
     * and APP_CRASH are ignored. The real SDK tracks an app end when the app goes to the
     * background and a crash when one happens.
     */
    public synchronized void enableAutoTrack(List<AutoTrackEventType> types) {
        if (types.contains(AutoTrackEventType.APP_INSTALL) && !prefs.getBoolean("installed", false)) {
            prefs.edit().putBoolean("installed", true).apply();
            track("ta_app_install", new JSONObject());
        }
        if (types.contains(AutoTrackEventType.APP_START)) {
            track("ta_app_start", new JSONObject());
        }
    }

    public synchronized void track(TDFirstEvent event) {
        String key = "first_" + event.eventName;
        if (prefs.getBoolean(key, false)) {
            log("first event " + event.eventName + " already tracked on this device");
            return;
        }
        prefs.edit().putBoolean(key, true).apply();
        JSONObject properties = new JSONObject();
        merge(properties, event.properties);
        put(properties, "#first_check_id", deviceId);
        track(event.eventName, properties);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject all = new JSONObject();
        merge(all, superProperties);
        merge(all, properties);
        EVENTS.add(eventName + " " + all);
        log("track " + eventName + " " + all);
    }

    /**
     * This stub gives only these six preset properties. The real SDK reports more, such as network
     * type, screen size and app version.
     */
    public synchronized TDPresetProperties getPresetProperties() {
        JSONObject preset = new JSONObject();
        put(preset, "#device_id", deviceId);
        put(preset, "#os", "Android");
        put(preset, "#os_version", Build.VERSION.RELEASE);
        put(preset, "#manufacturer", Build.MANUFACTURER);
        put(preset, "#device_model", Build.MODEL);
        put(preset, "#zone_offset", config.timeZone.getOffset(System.currentTimeMillis()) / 3600000.0);
        return new TDPresetProperties(preset);
    }

    private static void merge(JSONObject into, JSONObject from) {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            put(into, key, from.opt(key));
        }
    }

    private static void put(JSONObject into, String key, Object value) {
        try {
            into.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void log(String line) {
        if (trackLog) {
            Log.i(TAG, "[" + config.appId + "] " + line);
        }
    }
}
