package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.javascript.sdk.BatataSDK;
import org.cocos2dx.javascript.sdk.googleplay.BttBillingClient;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: starts the SDK facade and billing; the scripts then call privacyInitSdk and
 * initAds.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BatataSDK.getInstance().initSDK(this);
        BttBillingClient.getInstance().init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BatataSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
