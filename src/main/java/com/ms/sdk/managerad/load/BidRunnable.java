package com.ms.sdk.managerad.load;

import com.ms.sdk.adapter.common.AffInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers a bid result to every callback registered for the token, like LoadSuccessRunnable does
 * for a load. A listener throw is logged.
 */
class BidRunnable implements Runnable {
    final AdapterLoadCallback outer;
    final String adToken;
    final double cpm;
    final String currency;
    final String token;

    BidRunnable(AdapterLoadCallback outer, String adToken, double cpm, String currency, String token) {
        this.outer = outer;
        this.adToken = adToken;
        this.cpm = cpm;
        this.currency = currency;
        this.token = token;
    }

    @Override
    public void run() {
        try {
            CopyOnWriteArrayList<LoadCallback<AffInfo>> callbacks = outer.manager.loadCallbacks.get(adToken);
            if (callbacks != null) {
                for (LoadCallback<AffInfo> loadCallback : callbacks) {
                    loadCallback.onBidded(outer.manager.adInfos.get(adToken), cpm, currency, token);
                }
            }
        } catch (Throwable t) {
            outer.manager.reportException(outer.config, outer.affInfo, t, "after bid, callback.onBidded() exception:");
        }
    }
}
