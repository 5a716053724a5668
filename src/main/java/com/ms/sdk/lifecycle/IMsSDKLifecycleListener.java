/*
 * Callbacks for each step of a host activity's lifecycle plus back presses, each given that
 * activity; implementers may leave unneeded steps empty.
 */
package com.ms.sdk.lifecycle;

import android.app.Activity;

/**
 * Host activity callbacks that SdkLifecycleDispatcher forwards.
 */
public interface IMsSDKLifecycleListener {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onBackPressed(Activity activity);
}
