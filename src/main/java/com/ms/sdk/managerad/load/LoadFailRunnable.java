package com.ms.sdk.managerad.load;

import com.ms.sdk.debug.DebugLog;
import com.ms.sdk.debug.DebugSwitch;
import com.ms.sdk.adapter.common.AffInfo;
import com.ms.sdk.adapter.common.MsAdType;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers a load failure to every callback registered for the token, on the work thread. A throw
 * from a listener is logged rather than propagated.
 */
class LoadFailRunnable implements Runnable {
    final AdapterLoadCallback outer;
    final String message;
    final String adToken;

    LoadFailRunnable(AdapterLoadCallback outer, String message, String adToken) {
        this.outer = outer;
        this.message = message;
        this.adToken = adToken;
    }

    @Override
    public void run() {
        try {
            if (DebugSwitch.isEnabled()) {
                DebugLog.logIf(outer.config.getAdType() == MsAdType.REWARDVIDEO,
                        outer.config.getPlacement(), outer.affInfo.appId,
                        "load fail, message: " + message, null);
            }

            CopyOnWriteArrayList<LoadCallback<AffInfo>> callbacks = outer.manager.loadCallbacks.get(adToken);
            // A missing or empty callback list means nothing is delivered.
            if (callbacks != null && !callbacks.isEmpty()) {
                for (LoadCallback<AffInfo> loadCallback : callbacks) {
                    loadCallback.onError(outer.manager.adInfos.get(adToken), message);
                }
            }
        } catch (Throwable t) {
            this.outer.manager.reportException(outer.config, outer.affInfo, t,
                    "after load fail, callback.onError() runOnWorkThread exception:");
        }
    }
}
