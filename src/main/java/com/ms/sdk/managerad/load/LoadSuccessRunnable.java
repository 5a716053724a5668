/*
 * Runs on a worker thread after a successful load and calls onLoaded on every callback queued
 * under adToken, passing the AffInfo stored for that token. A callback that throws stops the
 * remaining ones and the throwable goes to reportException; a token with no callbacks does
 * nothing.
 */
package com.ms.sdk.managerad.load;

import com.ms.sdk.adapter.common.AffInfo;

import java.util.concurrent.CopyOnWriteArrayList;

class LoadSuccessRunnable implements Runnable {
    final AdapterLoadCallback adapterCallback;
    final String adToken;

    LoadSuccessRunnable(AdapterLoadCallback adapterCallback, String adToken) {
        this.adapterCallback = adapterCallback;
        this.adToken = adToken;
    }

    @Override
    public void run() {
        try {
            CopyOnWriteArrayList<LoadCallback<AffInfo>> callbacks = adapterCallback.manager.loadCallbacks.get(adToken);
            if (callbacks != null && !callbacks.isEmpty()) {
                for (LoadCallback<AffInfo> loadCallback : callbacks) {
                    loadCallback.onLoaded(adapterCallback.manager.adInfos.get(adToken));
                }
            }
        } catch (Throwable t) {
            this.adapterCallback.manager.reportException(adapterCallback.config, adapterCallback.affInfo, t,
                    "after load success, callback.onLoaded() runOnWorkThread exception:");
        }
    }
}
