/*
 * Unity-facing entry point that finds the Unity player by reflection and sends SDK events back to
 * a named game object as JSON. initSDKNative records the target object and function, finds the
 * activity and player through ensureActivity, then binds the SDK with the static callback. Privacy
 * calls take and return plain ordinals, converting them with PrivacyManager before delegating to
 * MsSDK. Each entry that needs the activity calls ensureActivity first, so the lookup is retried
 * until the send method is found.
 */
package com.ms.sdk.unity;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.ms.sdk.MsSDK;
import com.ms.sdk.mediation.MediationChecker;
import com.ms.sdk.privacy.PrivacyManager;
import com.ms.sdk.string.AdsStrTable;
import com.openup.common.tool.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class MsPolyProxy extends MsBaseProxy {


    /**
     * Receiver object and method for every message; set by initSDKNative and null before it.
     */
    private static String gameObjectName;
    private static String gameFunctionName;

    /**
     * Set together by locateUnityPlayer; while the method is null the callback drops messages
     * silently.
     */
    private static Method sendMessageMethod;
    private static Object unityPlayerInstance;

    /**
     * Wraps each event in JSON, e.g. ("MS_Init_Complete", "success", "") gives
     * callbackMessageKeyFunctionName "MS_Init_Complete", the message key holding "success", and an
     * empty callbackMessageKeyParameter. Any failure is printed and swallowed, so nothing is
     * thrown back into SDK code.
     */
    private static MsPolyProxyCallback callback = new MsPolyProxyCallback() {

        @Override
        public void invokeUnitySendMessage(String msgName, String msg, String raw) {
            if (sendMessageMethod != null) {
                try {
                    JSONObject jobject = new JSONObject();
                    jobject.put("callbackMessageKeyFunctionName", msgName);
                    jobject.put(AdsStrTable.ADS_UNITY_KEY_message, msg);
                    jobject.put("callbackMessageKeyParameter", raw);
                    String invokeValue = jobject.toString();
                    sendMessageMethod.invoke(unityPlayerInstance, gameObjectName, gameFunctionName, invokeValue);
                    unityLogi(TAG, AdsStrTable.ADS_UNITY_KEY_invokeUnitySendMessage + invokeValue);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    };

    /**
     * Sources are tried in order: the held activity, then the Unity player's static fields, then
     * the first unpaused activity known to the framework. The player is looked up again until its
     * send method is found, also in an activity that only the framework gave.
     */
    private static void ensureActivity() {
        // Nothing to do once both the activity and the send method are known.
        if (getActivity() != null && sendMessageMethod != null) {
            return;
        }

        locateUnityPlayer();

        if (getActivity() == null) {
            // Falls back to the framework's first unpaused activity, then searches that activity
            // for the player as well.
            Activity act = getCurrentActivity();
            setActivity(act);
            locateUnityPlayer();
        }
    }

    /**
     * Index and result are ordinals: 0 GDPR, 1 CCPA, 2 COPPA, and 0 unknown, 1 accepted, 2 denied.
     * With no activity or an index outside 0 to 2 the result is 0.
     */
    static public int getAccessPrivacyInfoStatus(int index) {
        ensureActivity();
        Activity activity = getActivity();
        if (activity == null) {
            return PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnkown.ordinal();
        }
        PrivacyManager.AccessPrivacyNameEnum name = PrivacyManager.toPrivacyName(index);
        if (name == null) {
            unityLogi(TAG, "Fail to Call setAccessPrivacyInfoStatus, because unkonwn privacy");
            return PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnkown.ordinal();
        }

        return MsSDK.getAccessPrivacyInfoStatus(activity.getApplicationContext(), name).ordinal();
    }

    /**
     * Same as setPrivacyStatus(0, 2), GDPR denied.
     */
    static public void revokeConsent() {
        setPrivacyStatus(PrivacyManager.AccessPrivacyNameEnum.GDPR.ordinal(), PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied.ordinal());
    }

    /**
     * Same as setPrivacyStatus(0, 1), GDPR accepted.
     */
    static public void grantConsent() {
        setPrivacyStatus(PrivacyManager.AccessPrivacyNameEnum.GDPR.ordinal(), PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusAccepted.ordinal());
    }

    /**
     * An unknown index is logged and nothing is stored, but an unknown status still passes as
     * unknown, e.g. (1, 7) sets CCPA to unknown.
     */
    private static void setPrivacyStatus(int index, int status) {
        ensureActivity();
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        PrivacyManager.AccessPrivacyNameEnum name = PrivacyManager.toPrivacyName(index);
        PrivacyManager.AccessPrivacyInfoStatusEnum infoStatus = PrivacyManager.toInfoStatus(status);
        if (name == null) {
            unityLogi(TAG, "Fail to Call setAccessPrivacyInfoStatus, because unkonwn privacy");
            return;
        }

        MsSDK.setAccessPrivacyInfoStatus(activity.getApplicationContext(), name, infoStatus);
    }

    static public void showTestSuite() {
        // Checked first so AppLovin classes are touched only when MAX is present.
        if (!MediationChecker.isMaxAvailable()) {
            unityLogi(TAG, "missing max,can't show test suite :");
            return;
        }
        ensureActivity();
        Activity activity = getActivity();
        if (activity != null) {
            AppLovinSdk.getInstance(activity).showMediationDebugger();
        } else {
            unityLogi(TAG, "can't get activity");

        }
    }

    /**
     * True whenever an activity is held, however it was found.
     */
    static public boolean isUnityGame() {
        return getActivity() != null;

    }

    public static void unityLogi(String tag, String message) {
        LogUtils.logInfo(tag + message);
    }

    /**
     * Finds the activity from a static field of the player class, then the player object held by
     * that activity, then its send method; each failure is printed and caught.
     */
    private static void locateUnityPlayer() {

        Activity curActivity = null;

        try {

            Class<?> unityPlayerClass = Class.forName(
                    AdsStrTable.ADS_UNITY_PLAER_CLASS);
            if (unityPlayerClass != null) {

                // The named static field is tried first; if it does not hold an Activity, the
                // first field whose type name equals AdsStrTable.ADS_ANDROID_APP_CLASS is used.
                Field currentActivityField = unityPlayerClass.getDeclaredField(AdsStrTable.ADS_UNITY_ACTIVITY_CURRENT);
                currentActivityField.setAccessible(true);
                Object activityObject = currentActivityField.get(null);

                if (activityObject instanceof Activity) {

                    curActivity = (Activity) activityObject;
                    setActivity(curActivity);

                } else {

                    Field[] playerFields = unityPlayerClass.getDeclaredFields();

                    if (playerFields != null) {

                        for (Field field : playerFields) {

                            String type = field.getType().getName();

                            if (type.equals(AdsStrTable.ADS_ANDROID_APP_CLASS)) {

                                field.setAccessible(true);
                                // get(null) works only for static fields; an instance field
                                // throws, and the outer catch then ends the whole lookup.
                                curActivity = (Activity) field.get(null);
                                setActivity(curActivity);
                                break;
                            }
                        }
                    }
                }

                Object unityPlayerObj = null;
                Activity act = getActivity();
                if (act != null) {

                    Class<?> activityClass = act.getClass();
                    // Walks from the activity's class up through each superclass; the inner break
                    // leaves only the current class, so a matching field in a superclass replaces
                    // one found lower down.
                    while (activityClass != null) {

                        try {

                            Field[] activityFields = activityClass.getDeclaredFields();

                            if (activityFields != null) {

                                for (Field field : activityFields) {

                                    String type = field.getType().getName();

                                    if (AdsStrTable.ADS_UNITY_PLAER_CLASS.equals(type)) {

                                        field.setAccessible(true);
                                        unityPlayerObj = field.get(act);

                                        break;
                                    }
                                }
                            }
                        } catch (Throwable e) {

                            e.printStackTrace();
                        }

                        activityClass = activityClass.getSuperclass();
                    }

                    if (unityPlayerObj != null) {

                        Class<?> playerClass = unityPlayerObj.getClass();

                        Method[] playerMethods = playerClass.getDeclaredMethods();

                        if (playerMethods != null) {

                            // getDeclaredMethods has no fixed order, so with an overloaded name
                            // whichever overload comes first is used.
                            for (Method m : playerMethods) {

                                if (m.getName().equals(AdsStrTable.ADS_UNITY_PLAER_SENDMESSAGE)) {

                                    sendMessageMethod = m;
                                    m.setAccessible(true);
                                    unityPlayerInstance = unityPlayerObj;
                                    break;
                                }
                            }
                        }
                    }
                }

                if (sendMessageMethod != null) {

                    // game engine type for Unity
                    MsBaseProxy.setGameEngineType(11);
                }
            }

        } catch (Throwable e) {

            e.printStackTrace();
        }
    }

    /**
     * Same as initSDKNative.
     */
    static public String initSDK(String objectName, String functionName) {
        return initSDKNative(objectName, functionName);
    }

    /**
     * Names are stored before ensureActivity so the callback can address the game object once
     * binding succeeds; the returned string only reports whether an activity was found.
     */
    static public String initSDKNative(String objectName, String functionName) {
        unityLogi(TAG, "iniSDK, sGameObjectName :" + objectName);
        unityLogi(TAG, "iniSDK, sGameFunctionName :" + functionName);
        gameObjectName = objectName;
        gameFunctionName = functionName;
        ensureActivity();
        Activity activity = getActivity();
        if (activity != null) {
            MsBaseProxy.bindSDKWithPolyProxyCallback(activity, callback);
            return "---- unity ini MsSDK Susscess-----";
        }
        return "---- unity init MsSDK Fail-----";
    }
}
