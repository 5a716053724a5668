/*
 * Abstract banner wrapper that reads the banner config for the subclass's ad type, creates one
 * network adapter per configured entry, loads them all, and shows the highest-priority loaded ad
 * inside a RelativeLayout container. The constructor calls initialize, which posts loadTask after
 * 2 s. loadAds then starts loadAdapter for each entry in the background. Each onLoaded posts
 * showAdView to the main thread, and each onError goes to scheduleLoad, which retries with
 * per-index counts and delays. When the device is offline, loadAds registers this object as a
 * network listener and onNetworkChanged reposts the load. The fields adapter, shownIndex,
 * parentView, destroyed and hidden are shared across these callbacks, and destroy sets flags so
 * that later callbacks drop their results.
 */
package com.ms.sdk.wrapper.banner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.banner.BannerAdFactory;
import com.ms.sdk.adapter.banner.MsBannerListener;
import com.ms.sdk.adapter.banner.MsBannerLoadCallback;
import com.ms.sdk.adapter.banner.core.BaseBannerAdapter;
import com.ms.sdk.adapter.common.AffInfo;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.managerad.config.BannerConfig;
import com.ms.sdk.managerad.config.INetworkListener;
import com.ms.sdk.managerad.config.OnlineConfig;
import com.ms.sdk.state.holder.SdkStateHolder;
import com.ms.sdk.string.AdsStrTable;
import com.ms.sdk.ui.DensityUtil;
import com.openup.common.TaskRunnable;
import com.openup.common.keys.KeyValidator;
import com.openup.common.util.core.EventReporter;
import com.openup.common.thread.handler.HandlerUtil;
import com.openup.common.tool.LogUtil;
import com.openup.common.util.core.ThreadUtil;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import com.openup.common.tool.NetworkUtil;

/**
 * Subclasses supply only the ad type, which selects the config key and is passed to every adapter.
 */
abstract class MsBannerAd implements INetworkListener {
    /**
     * trackAction maps each value to its own report event. showBanner fires SHOW and SHOWOK
     * together.
     */
    enum BannerActionEnum {
        SHOW,
        SHOWOK,
        CLICK
    }

    protected abstract MsAdType getAdType();

    /**
     * Held weakly so that the wrapper does not keep the Activity alive.
     */
    private WeakReference<Context> contextRef;

    private RelativeLayout parentView;
    /**
     * The adapter whose view is currently in parentView. Only showAdView sets it, and destroy
     * clears it.
     */
    private BaseBannerAdapter adapter;
    private BannerConfig adConfig;
    String adUnitId;
    private MsBannerAdListener bannerAdListener;
    private boolean destroyed;
    /**
     * Index of the shown network, where a lower index means a higher priority. It starts at 99,
     * meaning nothing is shown, so any configured index below 99 can take its place.
     */
    private int shownIndex = 99;
    /**
     * Set when loadAds finds no network, so that the next connected event reloads even when it is
     * not on Wi-Fi.
     */
    private boolean pendingReload;
    /**
     * Keeps loadAds from adding the same listener twice while offline.
     */
    private boolean listenerRegistered;
    private boolean hidden;
    /**
     * Number of retries already scheduled, keyed by network index. Success resets the count to 0,
     * and destroy clears it.
     */
    SparseIntArray retryCounts = new SparseIntArray(5);
    /**
     * The string passed to onLoaded by the adapter that is currently shown. The SHOWOK and CLICK
     * events report it.
     */
    String affInfo = "";

    // 使用Activity做上下文
    protected MsBannerAd(Activity activityContext, String adUnitId) {
        if (activityContext == null) {
            throw new IllegalArgumentException("activity is null");
        }

        contextRef = new WeakReference<>(activityContext);
        this.adUnitId = adUnitId;
        this.initialize();
    }

    protected MsBannerAd(Context appContext, String adUnitId) {
        if (appContext == null) {
            throw new IllegalArgumentException("context is null");
        }

        if (appContext instanceof Activity) {
            contextRef = new WeakReference<>(appContext);
        }
        else {
            // A non-Activity context is replaced with the SDK's own context.
            appContext = MsSDK.getContext();
            contextRef = new WeakReference<>(appContext);
        }
        this.adUnitId = adUnitId;
        this.initialize();
    }

    /**
     * 销毁banner广告
     */
    public void destroy() {
        // Hiding first keeps a pending delayed showBanner from making the view visible again.
        // Loads that finish later are destroyed by the destroyed check in showAdView.
        this.setHiden(true);
        this.destroyed = true;
        // The adapter and view teardown is deferred through HandlerUtil.post, while the flags
        // above take effect at once.
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.destroy();
                    adapter = null;
                }

                if (parentView != null) {
                    parentView.clearAnimation();
                    parentView.setVisibility(View.GONE);
                    parentView.removeAllViews();
                    parentView = null;
                    LogUtil.debug("MsBannerAd destroy() mParentView call removeAllViews() ");
                }
            }
        });

        // Retries already queued by scheduleLoad are not cancelled here. Their loads end in
        // showAdView, which destroys the adapter because destroyed is set.
        HandlerUtil.remove(loadTask);
        OnlineConfig.getInstance().removeNetworkListener(this);
        this.retryCounts.clear();
        LogUtil.debug("MsBannerAd destroy() at: " + this.adUnitId);
    }

    /**
     * 由客户端调用获得banner广告View
     *
     * @return 获得带有广告的View
     */
    public View getBannerView() {
        // Creates the container lazily when initialize found no config. With no config, the
        // container is hidden, but only when this runs on the main thread.
        if (parentView == null) {
            parentView = new RelativeLayout(this.contextRef.get());
        }
        if (!ThreadUtil.isMainThread()) {
            Log.w(SdkStateHolder.getTag(),
                    "请在UI线程调用关于banner广告的方法");
            return parentView;
        }
        try {
            if (this.adConfig == null) {
                parentView.setVisibility(View.GONE);
                return parentView;
            }
        } catch (Throwable e) {

        }
        return parentView;
    }

    @Override
    public void onNetworkChanged(boolean isConnected, boolean isWifi) {
        if (isConnected) {
            // A load skipped while offline is retried 300 ms after reconnecting. Otherwise a
            // reload happens only when isWifi is set, and never while a load is already running.
            if (this.pendingReload) {
                this.pendingReload = false;
                if (!loadTask.isRunning()) {
                    HandlerUtil.remove(loadTask);
                    HandlerUtil.postDelayed(loadTask, 300);
                }
            } else {
                if (isWifi && !loadTask.isRunning()) {
                    HandlerUtil.remove(loadTask);
                    HandlerUtil.postDelayed(loadTask, 300);
                }
            }
            // Unregisters after the first connected event, so later changes are ignored until
            // loadAds registers again.
            this.listenerRegistered = false;
            OnlineConfig.getInstance().removeNetworkListener(this);
        }
    }

    public void reloead() {
        BaseBannerAdapter adapter;
        // Acts only on the adapter currently shown. Networks that are loading or still waiting for
        // a retry are not touched.
        if ((adapter = this.adapter) != null && !this.destroyed) {
            adapter.reload();
        }
    }

    public void setBannerAdListener(MsBannerAdListener adListener) {
        this.bannerAdListener = adListener;
    }

    /**
     * 隐藏banner广告
     *
     * @param isHiden true为隐藏banner
     */
    public void setHiden(boolean isHiden) {
        this.hidden = isHiden;
    }

    private void showBanner() {
        LogUtil.debug("MsBannerAd: " + this.adUnitId + ", set banner to visible, isHiden:" + this.hidden);

        // Hiding affects only this call. The listener and both show events still fire while the ad
        // is hidden.
        if (!this.hidden) {
            parentView.setVisibility(View.VISIBLE);
        }

        if (this.bannerAdListener != null) {
            this.bannerAdListener.onDisplayed();
        }
        this.trackAction(MsBannerAd.BannerActionEnum.SHOW);
        this.trackAction(MsBannerAd.BannerActionEnum.SHOWOK);
    }

    /**
     * TaskRunnable.isRunning lets callers avoid posting a second load while one is running.
     * Exceptions from loadAds are swallowed.
     */
    private TaskRunnable loadTask = new TaskRunnable(new Runnable() {
        @Override
        public void run() {
            try {
                loadAds();
            } catch (Throwable e) {

            }

        }
    });

    private void loadAds() {
        if (!NetworkUtil.isNetworkAvailable(MsSDK.getContext())) {
            this.pendingReload = true;

            if (!listenerRegistered) {
                this.listenerRegistered = true;
                OnlineConfig.getInstance().addNetworkListener(this);
            }

            return;
        }

        ArrayList<AffInfo> networks = this.adConfig.getAffInfos();
        // Every network starts loading at once. The loop index becomes its priority, and entries
        // without an adapter are skipped without renumbering the rest.
        for (int i = 0; i < networks.size(); i++) {
            AffInfo affInfo = networks.get(i);

            BaseBannerAdapter adapter = BannerAdFactory.createAdapter(this.contextRef.get(), affInfo.affName);
            if (adapter == null) {
                LogUtil.error("MsBannerFactory return null with: " + affInfo.affName, null);
                continue;
            }

            adapter.setAffInfo(affInfo);
            adapter.onAdTypeChanged(this.getAdType());
            adapter.setBannerListener(new MsBannerListener() {

                @Override
                public void onClicked() {
                    LogUtil.debug("MsBannerAd: " + adUnitId + " onClicked " + adapter.getAffInfo().affName);

                    ThreadUtil.runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            if (bannerAdListener != null)
                                bannerAdListener.onClicked();
                        }
                    });
                    // Runs on the thread that delivered the click. The event reads this.adapter,
                    // the shown adapter.
                    trackAction(MsBannerAd.BannerActionEnum.CLICK);
                }
            });
            loadAdapter(i, adapter);
        }
    }

    private void initialize() {

        try {

            // Every banner placement reads the config kept under ad type plus "_" plus the default
            // placement. When it is missing, parentView stays null and no load is scheduled.
            this.adConfig = OnlineConfig.getInstance().getBannerConfig(getAdType() + "_" + AdsStrTable.DEFAULT_PLACEMENT);
            if (this.adConfig == null) {
                LogUtil.debug("没有配置banner广告 ");
                return;
            } else {
                if (parentView == null)
                    parentView = new RelativeLayout(this.contextRef.get());
                // The first load is delayed by 2000 ms after construction.
                if (!loadTask.isRunning())
                    HandlerUtil.postDelayed(loadTask, 2000);
            }

        } catch (Throwable e) {
            LogUtil.warn("横幅广告位" + this.adUnitId + "初始化发生错误，请稍后重试" + e.getMessage());
        }
    }

    final void showAdView(final int index, BaseBannerAdapter adapter) {
        try {
            // Shows a loaded ad only if it outranks the current one. With index 2 shown, index 0
            // replaces it but index 3 is destroyed.
            if (parentView == null || this.destroyed || index >= shownIndex) {
                // The current adapter is spared, so a reload of the shown network at the same
                // index does not destroy its own view.
                if (adapter != this.adapter) adapter.destroy();
                return;
            }

            // The old view is removed and its adapter destroyed before shownIndex and adapter
            // switch to the new one.
            parentView.removeAllViews();
            if (this.adapter != null) {
                this.adapter.destroy();
            }
            shownIndex = index;
            this.adapter = adapter;
            // The ad view is 50 dp tall, sized to its content in width, and centered horizontally.
            RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(this.contextRef.get(), 50));
            adViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            parentView.addView(adapter.getView(), adViewLayoutParams);

            // Each accepted load schedules its own showBanner 3000 ms later, so onDisplayed can
            // fire more than once for one banner.
            ThreadUtil.runOnMainThreadDelayed(new TaskRunnable(new Runnable() {
                @Override
                public void run() {
                    showBanner();
                }
            }), 3000);
        } catch (Throwable e) {

        }
    }

    private void trackAction(MsBannerAd.BannerActionEnum bannerActionEnum) {
        try {
            HashMap<String, String> param = new HashMap<String, String>();
            // add the aff_info
            if (this.adapter != null && this.adapter.getAffInfo() != null && this.adapter.getAffInfo().appId != null) {
                // The network's appId is URL-encoded. The ad_id and cp_ad_id keys both carry
                // adUnitId.
                param.put(AdsStrTable.ADS_MAP_KEY_NAME___aff_info, URLEncoder.encode(this.adapter.getAffInfo().appId, KeyValidator.CHARSET));
            }
            // add ad ids
            param.put(AdsStrTable.ADS_MAP_KEY_NAME___ad_id, this.adUnitId);
            param.put(AdsStrTable.ADS_KEY_NAME___cp_ad_id, this.adUnitId);
            switch (bannerActionEnum) {
                case SHOW:
                    EventReporter.getInstance().event(AdsStrTable.ADS_KEY_NAME__NEW_BRA_SHOW).params(param).report();
                    break;
                case SHOWOK:
                    // affInfo holds the value from the shown network's last onLoaded.
                    param.put("__s_aff_info", URLEncoder.encode(this.affInfo, KeyValidator.CHARSET));
                    EventReporter.getInstance().event(AdsStrTable.ADS_KEY_NAME__NEW_BRA_SHOWOK).params(param).report();
                    break;
                case CLICK:
                    param.put("__s_aff_info", URLEncoder.encode(this.affInfo, KeyValidator.CHARSET));
                    EventReporter.getInstance().event(AdsStrTable.ADS_KEY_NAME__NEW_BRA_CLICK).params(param).report();
                    break;
            }
        } catch (Throwable e) {
        }
    }

    private void loadAdapter(final int index, final BaseBannerAdapter adapter) {
        // A retry or a repeated loadAds does not restart an adapter that has already loaded or is
        // still loading.
        if (adapter.hasLoadedBefore()) {
            return;
        }

        if (adapter.isLoading())
            return;


        HandlerUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                MsBannerLoadCallback callback = new MsBannerLoadCallback() {

                    @Override
                    public void onError(String info) {
                        try {
                            long retryTime = 0;
                            // Adds a delay on top of the normal backoff for networks whose name
                            // contains this substring, chosen by the error text: 35, 45 or 15
                            // minutes in milliseconds. For example, 35 * 60 * 1000 = 2,100,000.
                            // Any other error adds 0.
                            if (!TextUtils.isEmpty(info) && adapter.getAffInfo().affName.contains("facebook")) {
                                if (info.contains("Ad was re-loaded too frequently")) {
                                    retryTime = 35 * 60 * 1000;
                                } else if (info.contains("No fill")) {
                                    retryTime = 45 * 60 * 1000;
                                } else if (info.contains("Application is blocked")) {
                                    retryTime = 15 * 60 * 1000;
                                }
                            }
                            scheduleLoad(index, adapter, retryTime);
                        } catch (Throwable e) {

                        }
                    }

                    @Override
                    public void onLoaded(final String affInfo) {
                        // show the ad~
                        try {
                            LogUtil.debug("MsBannerAd: " + adUnitId + ": onLoaded " + adapter.getAffInfo().affName);
                            // Resetting the count gives this network its full number of retries
                            // again if a later load fails.
                            retryCounts.put(index, 0);
                            ThreadUtil.runOnMainThread(new TaskRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    // ensure to show the highest priority banner
                                    MsBannerAd.this.showAdView(index, adapter);
                                    // affInfo is recorded only when showAdView accepted this
                                    // adapter, so a load that lost to a higher-priority one does
                                    // not overwrite it.
                                    if (MsBannerAd.this.adapter == adapter) MsBannerAd.this.affInfo = affInfo;
                                }
                            }));
                        } catch (Throwable e) {

                        }
                    }
                };

                try {
                    adapter.load(callback);
                } catch (Throwable e) {
                    // A load that throws synchronously is marked unloaded so that loadAdapter will
                    // try it again, and it is then handled like an error callback.
                    adapter.markUnloaded();
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    /**
     * Each failure uses up one retry for its index. With a maximum of 3, retries are scheduled at
     * counts 0, 1 and 2, and a fourth failure stops. The delay is getTimeout(count) plus
     * extraTime, so the first retry uses getTimeout(0).
     */
    final void scheduleLoad(final int index, final BaseBannerAdapter adapter, long extraTime) {
        int maxRetryCount = SdkStateHolder.getInstance().getRetryTimes();
        int retryCount = 0;
        if (retryCounts.indexOfKey(index) >= 0) {
            retryCount = retryCounts.get(index);
        }

        if (retryCount >= maxRetryCount)
            return;

        long retryTime = SdkStateHolder.getInstance().getTimeout(retryCount);
        retryCounts.put(index, retryCount + 1);

        ThreadUtil.runDelayed(new Runnable() {
            @Override
            public void run() {
                loadAdapter(index, adapter);
            }
        }, retryTime + extraTime);
    }
}
