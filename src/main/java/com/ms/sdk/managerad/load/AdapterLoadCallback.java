/*
 * Receives the result of one adapter load and feeds it back into AdLoadManager. A success promotes
 * the cached adapter; a failure drops the loading entry, records it and reports it. In both cases
 * the waiting callbacks run on a worker thread, and bid results are handed to a BidRunnable
 * through ThreadUtil.execute.
 */
package com.ms.sdk.managerad.load;

import com.ms.sdk.adapter.BaseAdAdapter;
import com.ms.sdk.adapter.common.AffInfo;
import com.ms.sdk.managerad.config.ConfigItem;
import com.openup.common.tool.Logger;
import com.openup.common.util.core.ThreadUtil;

/**
 * adapterLoadCallback
 */
class AdapterLoadCallback implements LoadCallback<String> {
    final AdLoadManager manager;
    final String key;
    final ConfigItem config;
    final AffInfo affInfo;

    AdapterLoadCallback(AdLoadManager manager, String key, ConfigItem config, AffInfo affInfo) {
        this.manager = manager;
        this.key = key;
        this.config = config;
        this.affInfo = affInfo;
    }

    @Override
    public void onLoaded(final String adToken) {
        manager.failedAds.remove(adToken);

        // Ad load success
        BaseAdAdapter adapter = manager.cachedAds.get(adToken);
        // The adapter must still be in cachedAds under adToken; if it was uncached, as
        // checkLoadingAd does for an expired load, the result is only logged.
        if (adapter == null) {
            Logger.i("LoadManager LoadCallback: " + adToken + " from cache is null, key:" + key);
            return;
        }

        manager.moveToLoaded(adToken, adapter);
        manager.onLoadSuccess(config, affInfo, adapter);
        ThreadUtil.runOnWorkThread(new LoadSuccessRunnable(this, adToken));
    }

    @Override
    public void onError(String adToken, final String message) {
        BaseAdAdapter adapter = manager.cachedAds.get(adToken);
        // Acts only while the token is cached or still loading; other tokens are only logged. The
        // failure is recorded under adToken, the key that onLoaded clears and callbacks use.
        if (manager.cachedAds.containsKey(adToken) || manager.loadingAds.containsKey(adToken)) {
            manager.loadingAds.remove(adToken);
            manager.failedAds.put(adToken, "");
            manager.reportLoadFailed(key, affInfo, config);
            // The waiting callbacks are run off the caller's thread by LoadFailRunnable.
            ThreadUtil.runOnWorkThread(new LoadFailRunnable(this, message, adToken));
        } else {
            Logger.i("LoadManager LoadCallback, adToken: " + adToken + " from cache is null, key: " + key);
        }
    }

    @Override
    public void onBidded(String adToken, final double cpm, final String currency, final String token) {
        ThreadUtil.execute(new BidRunnable(this, adToken, cpm, currency, token));
    }
}
