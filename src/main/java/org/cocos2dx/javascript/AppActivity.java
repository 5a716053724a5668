/*
 * Connects the game activity to three components: the SDK facade, the billing client and the ad
 * SDK. onCreate starts all three. Activity results go to the SDK facade alone. Every lifecycle
 * callback, including back presses, is forwarded to the ad SDK.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.ms.sdk.MsSDK;

import org.cocos2dx.javascript.sdk.BatataSDK;
import org.cocos2dx.javascript.sdk.googleplay.BttBillingClient;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: starts the SDK facade and billing, and hands activity results to the SDK
 * facade and its lifecycle to the ad SDK. The scripts then call privacyInitSdk and initAds.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These calls run after super.onCreate, so the Cocos2dx activity is already set up when
        // the SDK facade, then billing, then the ad SDK each receive this activity.
        BatataSDK.getInstance().initSDK(this);
        BttBillingClient.getInstance().init(this);
        MsSDK.onCreate(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the SDK facade sees activity results. Neither the billing client nor the ad SDK is
        // passed them here.
        BatataSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MsSDK.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MsSDK.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MsSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        // On the way down (pause, stop, destroy, back), the ad SDK is told before the platform
        // callback runs. On the way up (create, start, restart, resume), super runs first.
        MsSDK.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        MsSDK.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        MsSDK.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        MsSDK.onBackPressed(this);
        super.onBackPressed();
    }
}
