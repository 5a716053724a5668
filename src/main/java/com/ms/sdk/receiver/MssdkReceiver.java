/*
 * Opens the AppLovin MAX mediation debugger whenever a broadcast reaches this receiver, provided
 * MAX is on the classpath and the SDK already has a context; otherwise it shows a short toast, a
 * different one for each case.
 */
package com.ms.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.applovin.sdk.AppLovinSdk;
import com.ms.sdk.MsSDK;
import com.ms.sdk.mediation.MediationChecker;

public class MssdkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("TAG", "onReceive: has been executed !!!R");

        if (MediationChecker.isMaxAvailable()) {

            if (MsSDK.getContext() == null) {
                Toast.makeText(context, "还没有初始化mssdk", Toast.LENGTH_SHORT).show();
                return;
            }
            // The debugger is opened with the SDK's stored context rather than the receiver's
            // context.
            AppLovinSdk.getInstance(MsSDK.getContext()).showMediationDebugger();
        } else {
            Toast.makeText(context, "没有接入max", Toast.LENGTH_SHORT).show();
        }


    }
}
