/*
 * Sets up ThinkingAnalytics and forwards the game's analytics calls to it through static methods.
 * initSDK reads the app ID and server URL from string resources, builds the shared instance, then
 * runs initCommonEvent. initCommonEvent registers device and ID super properties plus once-only
 * user properties, then calls initAutoTrack. initAutoTrack turns on automatic lifecycle events and
 * tells the script side, through BatataSDK, that tracking is ready. Later calls log events, set
 * identity or super properties and read device data. Apart from initAutoTrack and
 * setEnableTrackLog, the methods check tkInstance first and before setup do nothing or return an
 * empty string.
 */
package org.cocos2dx.javascript.sdk;

import android.app.Activity;
import android.util.Log;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.TDFirstEvent;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.quaviro.crown.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.cocos2dx.javascript.sdk.device.DeviceInfo;
import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingSDK {
    private static String TAG = "ThinkingSDK";

    private static Activity mActivity;
    private static ThinkingAnalyticsSDK tkInstance;

    public static ThinkingSDK getInstance() {
        if (mInstance == null) {
            mInstance = new ThinkingSDK();
        }
        return mInstance;
    }

    private static ThinkingSDK mInstance = null;

    /**
     * gaid is passed straight to initCommonEvent, where it goes into both the super properties and
     * the once-only user properties.
     */
    public void initSDK(Activity activity, String gaid) {
        Log.i(TAG, "initSDK...");
        mActivity = activity;

        String thinking_app_id = mActivity.getString(R.string.thinking_app_id);
        String thinking_server_url = mActivity.getString(R.string.thinking_server_url);

        TDConfig config = TDConfig.getInstance(mActivity.getApplicationContext(), thinking_app_id, thinking_server_url);
        // Pacific/Pitcairn is a fixed IANA zone, so events with no zone of their own carry that
        // zone's time whatever the device is set to.
        config.setDefaultTimeZone(TimeZone.getTimeZone("Pacific/Pitcairn")); // 设置项目默认时区（只影响没有手动设置过时区的事件）。默认使用设备时区。
        tkInstance = ThinkingAnalyticsSDK.sharedInstance(config);

        // If sharedInstance returns null, initCommonEvent is skipped, so auto tracking is never
        // enabled and the script side is never told tracking is ready.
        if (tkInstance != null) {
            initCommonEvent(gaid);
        }
    }

    /**
     * identify, login and logout all act on the same shared instance; calls made before initSDK
     * are dropped without error.
     */
    public static void guestLogin(String randomUserId) {
        if (tkInstance != null) {
            tkInstance.identify(randomUserId);
        }
    }

    public static void userLogin(String appid) {
        if (tkInstance != null) {
            tkInstance.login(appid);
        }
    }

    public static void userLogout() {
        if (tkInstance != null) {
            tkInstance.logout();
        }
    }

    /*
     * 属性部分
     */
    // 设置公共属性
    public static void initCommonEvent(String gaid) {
        if (tkInstance == null) {
            return;
        }

        try {
            // The library attaches super properties to each event tracked afterwards, so every
            // value here is read once at init and not refreshed. token, aly_openid and
            // appsflyer_id come from the other SDK classes and reflect whatever those classes hold
            // at this moment.
            JSONObject superJson = new JSONObject();
            superJson.put("platform", "android");
            superJson.put("gaid", gaid);
            // idfa, idfv and name are sent as the fixed string "-1" on Android.
            superJson.put("idfa", "-1");
            superJson.put("idfv", "-1");
            superJson.put("token", AvidlySDK.getAvidlyUserId());
            superJson.put("aly_openid", AvidlySDK.getAvidlyOpenId());
            superJson.put("appsflyer_id", AppsFlyerSDK.getAppsFlyerOpenId());
            superJson.put("aos", DeviceInfo.getOsVersionApi());
            superJson.put("name", "-1");
            superJson.put("hags", DeviceInfo.hasGS(mActivity.getApplicationContext()));
            superJson.put("av_stg", DeviceInfo.getAvStg());
            superJson.put("ex_stg", DeviceInfo.getExStg());
            superJson.put("cpu_n", DeviceInfo.getCpuN());
            superJson.put("ram", DeviceInfo.getRAM(mActivity.getApplicationContext()));
            superJson.put("op_gl_esv", DeviceInfo.getOpenGL(mActivity.getApplicationContext()));
            superJson.put("dpi", DeviceInfo.getDPI(mActivity.getApplicationContext()));
            superJson.put("hardware", DeviceInfo.getHardware());

            Log.i(TAG, "initCommonEvent >>> " + superJson.toString());

            tkInstance.setSuperProperties(superJson);


            //user once
            JSONObject onceJson = new JSONObject();
            // user_setOnce only writes a user property that is not yet set, so these IDs keep
            // their first recorded values across launches.
            onceJson.put("gaid", gaid);
            onceJson.put("idfa", "-1");
            onceJson.put("idfv", "-1");
            onceJson.put("token", AvidlySDK.getAvidlyUserId());
            onceJson.put("aly_openid", AvidlySDK.getAvidlyOpenId());
            onceJson.put("appsflyer_id", AppsFlyerSDK.getAppsFlyerOpenId());

            tkInstance.user_setOnce(onceJson);

        } catch (JSONException e) {
            // A JSONException can stop this block part-way, leaving super or once-only properties
            // unset, but initAutoTrack below still runs because it sits outside the try.
            e.printStackTrace();
        }

        ThinkingSDK.initAutoTrack();
    }

    /*
     *  enable auto track event
     */
    public static void initAutoTrack() {
        // 自动采集事件，包括安装、启动、退出、AppCrash
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<ThinkingAnalyticsSDK.AutoTrackEventType>();
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        // enableAutoTrack is called with no null check, so tkInstance must already be set;
        // initCommonEvent only reaches here after its own check.
        tkInstance.enableAutoTrack(eventTypeList);

        // 关闭日志输出
        ThinkingAnalyticsSDK.enableTrackLog(false);

        //激活SDK成功，可以使用SDK其他功能
        BatataSDK.codeFunctionString("cc.BatataCtrl.updateThinkingEventStatus();");
        Log.i(TAG, "init success...");
    }

    public static void logEvent(String eventId, String eventValue) {
        if (tkInstance == null) {
            return;
        }

        try {
            // eventValue must be a JSON object string; malformed input throws here, and the whole
            // event, including its user properties, is dropped.
            JSONObject properties = new JSONObject(eventValue);
            // first_device_add 使用特定的设备属性事件
            if (eventId.equals("first_device_add")) {
                // This one event ID is sent as a TDFirstEvent and skips the user_set step below.
                TDFirstEvent firstEvent = new TDFirstEvent(eventId, properties);
                tkInstance.track(firstEvent);
            } else {
                tkInstance.track(eventId, properties);

                // user_set
                JSONObject userJson = new JSONObject();
                // optString with a null fallback gives null for an absent key, and org.json's put
                // drops a key whose value is null. So user_set only changes the listed properties
                // the event actually carries, and present values of any type become strings. For
                // example, {"level":3,"ram":4096} tracks both keys, but user_set gets only
                // {"ram":"4096"}.
                userJson.put("android_id",properties.optString("android_id", null));
                userJson.put("app_end_ui",properties.optString("app_end_ui", null));
                userJson.put("game_version",properties.optString("game_version", null));
                userJson.put("aos",properties.optString("aos", null));
                userJson.put("name",properties.optString("name", null));
                userJson.put("hags",properties.optString("hags", null));
                userJson.put("av_stg",properties.optString("av_stg", null));
                userJson.put("ex_stg",properties.optString("ex_stg", null));
                userJson.put("cpu_n",properties.optString("cpu_n", null));
                userJson.put("ram",properties.optString("ram", null));
                userJson.put("op_gl_esv",properties.optString("op_gl_esv", null));
                userJson.put("dpi",properties.optString("dpi", null));
                userJson.put("hardware",properties.optString("hardware", null));
                userJson.put("subpackage_version",properties.optString("subpackage_version", null));
                userJson.put("subpackage_name",properties.optString("subpackage_name", null));
                userJson.put("subpackage_version_new",properties.optString("subpackage_version_new", null));
                userJson.put("sole_version",properties.optString("sole_version", null));
                userJson.put("is_four_cards",properties.optString("is_four_cards", null));
                tkInstance.user_set(userJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 设置日志是否可见
    public static void setEnableTrackLog(boolean enabled) {
        ThinkingAnalyticsSDK.enableTrackLog(enabled);
    }

    public static String getDeviceId() {
        if (tkInstance == null) {
            return "";
        }

        return tkInstance.getDeviceId();
    }

    public static String getPresetProperties() {
        if (tkInstance == null) {
            return "";
        }

        // Starts from the library's preset event properties and adds the current distinct ID under
        // "#distinct_id", so callers get both in one JSON string.
        JSONObject presetJson = tkInstance.getPresetProperties().toEventPresetProperties();
        try {
            presetJson.put("#distinct_id", tkInstance.getDistinctId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return presetJson.toString();
    }

    public static void setSuperProperties(String properties) {
        if (tkInstance == null) {
            return;
        }

        try {
            // properties must be a JSON object string; on a parse error the stack trace is printed
            // and nothing is set.
            JSONObject props = new JSONObject(properties);
            tkInstance.setSuperProperties(props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
