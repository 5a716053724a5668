/*
 * Runs on a worker thread after a failed load. It logs the message when debug is on, then passes
 * it to every callback queued under adToken, together with the AffInfo stored for that token. A
 * throw from any callback ends the loop, so later callbacks are skipped, and the throwable goes to
 * reportException.
 */
package com.ms.sdk.managerad.load;

import com.ms.sdk.debug.DebugLog;
import com.ms.sdk.debug.DebugSwitch;
import com.ms.sdk.adapter.common.AffInfo;
import com.ms.sdk.adapter.common.MsAdType;

import java.util.concurrent.CopyOnWriteArrayList;

class LoadFailRunnable implements Runnable {
    final AdapterLoadCallback adapterCallback;
    final String message;
    final String adToken;

    LoadFailRunnable(AdapterLoadCallback adapterCallback, String message, String adToken) {
        this.adapterCallback = adapterCallback;
        this.message = message;
        this.adToken = adToken;
    }

    @Override
    public void run() {
        try {
            if (DebugSwitch.isEnabled()) {
                DebugLog.logIf(adapterCallback.config.getAdType() == MsAdType.REWARDVIDEO,
                        adapterCallback.config.getPlacement(), adapterCallback.affInfo.appId,
                        "load fail, message: " + message, null);
            }

            CopyOnWriteArrayList<LoadCallback<AffInfo>> callbacks = adapterCallback.manager.loadCallbacks.get(adToken);
            // A token with no queued callbacks leaves nothing to notify.
            if (callbacks != null && !callbacks.isEmpty()) {
                for (LoadCallback<AffInfo> loadCallback : callbacks) {
                    loadCallback.onError(adapterCallback.manager.adInfos.get(adToken), message);
                }
            }
        } catch (Throwable t) {
            this.adapterCallback.manager.reportException(adapterCallback.config, adapterCallback.affInfo, t,
                    "after load fail, callback.onError() runOnWorkThread exception:");
        }
    }
}
