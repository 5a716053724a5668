package com.ms.sdk.adapter.banner.core;

import android.view.View;

import com.ms.sdk.adapter.banner.MsBannerListener;
import com.ms.sdk.adapter.banner.MsBannerLoadCallback;
import com.ms.sdk.adapter.common.AffInfo;
import com.ms.sdk.adapter.common.MsAdType;

public abstract class BaseBannerAdapter {

    protected AffInfo affInfo;
    protected MsBannerListener bannerListener;
    protected boolean loaded;
    protected long loadTime;
    protected long cacheTime; //标记加载的时间

    public BaseBannerAdapter() {
    }

    public void setAffInfo(AffInfo mAffInfo) {
        this.affInfo = mAffInfo;
    }

    public AffInfo getAffInfo() {
        return affInfo;
    }

    public abstract View getView();

    public abstract void destroy();

    /**
     * Only subclasses set loadTime, when the network reports a load, so zero means no load has
     * been reported yet.
     */
    public boolean hasLoadedBefore() {
        return loadTime != 0;
    }

    /**
     * A load counts for 60 seconds after markLoaded. With markLoaded at t, a call at t + 61000 ms
     * clears the flag and returns false.
     */
    public boolean isLoaded() {
        if (System.currentTimeMillis() - cacheTime > 60 * 1000) {
            loaded = false;
        }
        return loaded;
    }

    public abstract void load(MsBannerLoadCallback loadCallback);

    /**
     * Loads again, reporting to the callback of the last load.
     */
    public abstract void reload();

    /**
     * Adapters mark themselves loaded when a request starts and unloaded when it ends, so the
     * flag (which lapses after 60 s) tells a request in flight.
     */
    public boolean isLoading() {
        return isLoaded();
    }


    public void onViewReady() {
    }

    public void onAdTypeChanged(MsAdType msAdType) {

    }

    public void markUnloaded() {
        loaded = false;
    }

    /**
     * cacheTime is stamped together with loaded so the 60 second expiry in isLoaded counts from
     * here.
     */
    public void markLoaded() {
        cacheTime = System.currentTimeMillis();
        loaded = true;
    }

    public void setBannerListener(MsBannerListener listener) {
        bannerListener = listener;
    }
}
