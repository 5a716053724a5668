/*
 * Fans one bid result out to the load callbacks registered with the adapter callback's manager
 * under an ad token, passing each the AffInfo stored under that same token along with the cpm,
 * currency and bid token.
 */
package com.ms.sdk.managerad.load;

import com.ms.sdk.adapter.common.AffInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers a bid result to every callback registered for the token, like LoadSuccessRunnable does
 * for a load. A listener throw is logged.
 */
class BidRunnable implements Runnable {
    final AdapterLoadCallback adapterCallback;
    final String adToken;
    final double cpm;
    final String currency;
    final String token;

    BidRunnable(AdapterLoadCallback adapterCallback, String adToken, double cpm, String currency, String token) {
        this.adapterCallback = adapterCallback;
        this.adToken = adToken;
        this.cpm = cpm;
        this.currency = currency;
        this.token = token;
    }

    @Override
    public void run() {
        try {
            // A CopyOnWriteArrayList iterates over a snapshot, so callbacks added or removed
            // during delivery do not break the loop.
            CopyOnWriteArrayList<LoadCallback<AffInfo>> callbacks = adapterCallback.manager.loadCallbacks.get(adToken);
            // With no callbacks registered for the token, the bid goes nowhere.
            if (callbacks != null) {
                for (LoadCallback<AffInfo> loadCallback : callbacks) {
                    loadCallback.onBidded(adapterCallback.manager.adInfos.get(adToken), cpm, currency, token);
                }
            }
        } catch (Throwable t) {
            // One throwing callback ends the loop, so callbacks after it in the list get no bid.
            adapterCallback.manager.reportException(adapterCallback.config, adapterCallback.affInfo, t, "after bid, callback.onBidded() exception:");
        }
    }
}
