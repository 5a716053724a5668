/*
 * Forwards the host activity's resume and pause to IronSource's static methods of the same names;
 * every other lifecycle step is left empty.
 */
package com.ms.sdk.lifecycle;

import android.app.Activity;

import com.openup.common.tool.LogUtil;

/**
 * Hands resume and pause to IronSource, which needs them. MsSDK registers it only when IronSource
 * classes are present, so IronSource is reached by reflection.
 */
public class IronSourceLifecycleListener implements IMsSDKLifecycleListener {
    private static final String IRONSOURCE_CLASS = "com.ironsource.mediationsdk.IronSource";

    private void invoke(String method, Activity activity) {
        try {
            // Looks up a public static method that takes one Activity and calls it with a null
            // receiver; the class is looked up again on every call.
            Class.forName(IRONSOURCE_CLASS).getMethod(method, Activity.class).invoke(null, activity);
        } catch (Throwable e) {
            // Throwable covers a missing class or method and anything IronSource itself throws, so
            // a failure here only logs.
            LogUtil.w("IronSource " + method + " failed: " + e);
        }
    }

    @Override
    public void onResume(Activity activity) {
        invoke("onResume", activity);
    }

    @Override
    public void onPause(Activity activity) {
        invoke("onPause", activity);
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onBackPressed(Activity activity) {
    }
}
