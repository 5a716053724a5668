/*
 * Forwards Activity lifecycle events to the SDK's listeners through static methods. Each handler
 * does nothing until the sdkInited flag is true and the listener list exists; MsSDK.init sets
 * both. Otherwise it calls the matching method on each listener in list order.
 */
package com.ms.sdk;

import android.app.Activity;

import com.ms.sdk.lifecycle.IMsSDKLifecycleListener;

import java.util.List;

public class SdkLifecycleDispatcher {
    /**
     * Set by MsSDK.init and not cleared here, so reset leaves dispatch enabled but with no
     * listeners to call.
     */
    protected static boolean sdkInited;
    /**
     * Null until MsSDK.initSdkComponents creates it as a CopyOnWriteArrayList.
     */
    protected static List<IMsSDKLifecycleListener> lifecycleListeners;

    /**
     * Drops every listener, so dispatch does nothing until listeners are added again.
     */
    public static void reset() {
        // Guards against reset being called before init has created the list.
        if (lifecycleListeners != null) {
            lifecycleListeners.clear();
        }
    }

    /**
     * Apps may forward callbacks before init; such events are dropped, not queued.
     */
    public static void onBackPressed(Activity activity) {
        if (!sdkInited){
            return;
        }

        if (lifecycleListeners == null) {
            return;
        }
        // size() is read on each pass, so a listener added during dispatch is also called in the
        // same pass.
        for (int i = 0; i < lifecycleListeners.size(); i++) {
            lifecycleListeners.get(i).onBackPressed(activity);
        }
    }

    public static void onCreate(Activity activity) {
        if (!sdkInited){
            return;
        }

        if (lifecycleListeners == null) {
            return;
        }
        for (int i = 0; i < lifecycleListeners.size(); i++) {
            lifecycleListeners.get(i).onCreate(activity);
        }
    }

    public static void onDestroy(Activity activity) {
        if (!sdkInited){
            return;
        }

        if (lifecycleListeners == null) {
            return;
        }
        for (int i = 0; i < lifecycleListeners.size(); i++) {
            lifecycleListeners.get(i).onDestroy(activity);
        }
    }

    public static void onPause(Activity activity) {
        if (!sdkInited){
            return;
        }

        if (lifecycleListeners == null) {
            return;
        }
        for (int i = 0; i < lifecycleListeners.size(); i++) {
            lifecycleListeners.get(i).onPause(activity);
        }
    }

    public static void onRestart(Activity activity) {
        if (!sdkInited){
            return;
        }

        if (lifecycleListeners == null) {
            return;
        }
        for (int i = 0; i < lifecycleListeners.size(); i++) {
            lifecycleListeners.get(i).onRestart(activity);
        }
    }

    public static void onResume(Activity activity) {
        if (!sdkInited){
            return;
        }

        if (lifecycleListeners == null) {
            return;
        }
        for (int i = 0; i < lifecycleListeners.size(); i++) {
            lifecycleListeners.get(i).onResume(activity);
        }
    }

    public static void onStart(Activity activity) {
        if (!sdkInited){
            return;
        }

        if (lifecycleListeners == null) {
            return;
        }
        for (int i = 0; i < lifecycleListeners.size(); i++) {
            lifecycleListeners.get(i).onStart(activity);
        }
    }

    public static void onStop(Activity activity) {
        if (!sdkInited){
            return;
        }

        if (lifecycleListeners == null) {
            return;
        }
        for (int i = 0; i < lifecycleListeners.size(); i++) {
            lifecycleListeners.get(i).onStop(activity);
        }
    }
}
