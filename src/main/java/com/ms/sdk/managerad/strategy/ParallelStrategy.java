package com.ms.sdk.managerad.strategy;

import android.content.Context;

import com.ms.sdk.adapter.BaseAdAdapter;
import com.ms.sdk.adapter.common.AffInfo;
import com.ms.sdk.managerad.config.ConfigItem;
import com.ms.sdk.managerad.load.AdLoadManager;
import com.ms.sdk.managerad.load.LoadCallback;
import com.openup.common.tool.LogUtil;
import com.openup.common.util.core.ThreadUtil;

/**
 * Loads every ad of a config at once through AdLoadManager and hands out the first ready one.
 * It keeps no state of its own, so a new one may be made for each peek.
 */
public class ParallelStrategy {
    /** How often a shown ad is checked for having finished before its replacement is loaded. */
    static final long SHOWN_CHECK_MS = 1000L;

    /** One callback for all loads, so AdLoadManager keeps it once per key. */
    private static final LoadCallback<AffInfo> LOAD_CALLBACK = new LoadCallback<AffInfo>() {
        @Override
        public void onLoaded(AffInfo affInfo) {
            LogUtil.d("ParallelStrategy loaded " + affInfo);
        }

        @Override
        public void onError(AffInfo affInfo, String message) {
            LogUtil.w("ParallelStrategy load failed " + affInfo + ": " + message);
        }

        @Override
        public void onBidded(AffInfo affInfo, double cpm, String currency, String token) {
            LogUtil.d("ParallelStrategy bid " + affInfo + ": " + cpm + " " + currency);
        }
    };

    private final ConfigItem config;

    ParallelStrategy(ConfigItem config) {
        this.config = config;
    }

    /**
     * Posted: adapters refuse to load until MsSDK.isSdkInited(), which OnlineConfig sets right
     * after handing the configs here.
     */
    void loadAll() {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                for (AffInfo affInfo : config.getAffInfos()) {
                    AdLoadManager.getInstance().loadAd(config, affInfo, LOAD_CALLBACK);
                }
            }
        });
    }

    /**
     * The first ready loaded ad of the config, in config order, or null. A non-null adUnitId
     * limits the search to that unit; the Parallel strategy hands out the same way whether or not
     * the caller shows it at once.
     */
    public BaseAdAdapter peek(Context context, String adUnitId, boolean forShow) {
        for (AffInfo affInfo : config.getAffInfos()) {
            if (adUnitId != null && !adUnitId.equals(affInfo.adUnitId)) {
                continue;
            }
            BaseAdAdapter adapter = AdLoadManager.getInstance().getLoadedAd(affInfo.getPrimaryKey());
            if (adapter != null && adapter.isReady()) {
                return adapter;
            }
        }
        return null;
    }

    /**
     * Drops the shown ad from the loaded ones, and loads the next for its slot once the shown one
     * is no longer ready (closed, or failed to show); an adapter cannot load while it shows.
     */
    public void doAfterAdapterShowed(final BaseAdAdapter adapter) {
        final AffInfo affInfo = adapter.getAffInfo();
        AdLoadManager.getInstance().removeLoadedAd(affInfo.getPrimaryKey());
        ThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter.isReady()) {
                    ThreadUtil.postDelayed(this, SHOWN_CHECK_MS);
                } else {
                    AdLoadManager.getInstance().loadAd(config, affInfo, LOAD_CALLBACK);
                }
            }
        }, SHOWN_CHECK_MS);
    }
}
