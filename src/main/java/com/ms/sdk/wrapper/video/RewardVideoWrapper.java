/*
 * Wraps rewarded-video showing. peekAdapter builds a strategy from online config, finds a ready
 * adapter and parks it in pendingAdapter. show then moves it into mShowingAdapter on the handler
 * thread and calls showAdapter, which installs a listener from createAdListener. Every adapter
 * callback passes through recordEvent, which tracks the last event and the reward flag before
 * reporting. The report methods send a channel to AdReporter together with placement, ad key and
 * the saved adapterListener.
 */
package com.ms.sdk.wrapper.video;

import android.app.Activity;
import android.text.TextUtils;

import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.BaseAdAdapter;
import com.ms.sdk.adapter.MsBaseAdListener;
import com.ms.sdk.adapter.common.AffInfo;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.managerad.config.OnlineConfig;
import com.ms.sdk.managerad.config.RewardVideoConfig;
import com.ms.sdk.managerad.load.AdLoadManager;
import com.ms.sdk.managerad.strategy.RequestStrategyFactory;
import com.ms.sdk.report.AdReporter;
import com.ms.sdk.string.AdsStrTable;
import com.ms.sdk.wrapper.MsBaseWrapper;
import com.openup.common.ContextHolder;
import com.openup.common.thread.handler.HandlerUtil;
import com.openup.common.tool.LogUtil;
import com.openup.common.tool.NetworkUtil;

public class RewardVideoWrapper extends MsBaseWrapper<MsRewardVideoLoadCallback> {
    private RewardVideoConfig adConfig;
    private MsBaseWrapper.AdsEvent lastEvent;
    private MsRewardVideoAdListener adListener;
    /**
     * Reset in showAdapter and set by recordEvent on GIVEN_REWORD; isRewardCallback returns it, so
     * it reflects only the current show.
     */
    private boolean rewardGiven = false;
    /**
     * A ready adapter found by peekAdapter but not yet shown. show moves it to mShowingAdapter and
     * clears it, so each peeked adapter is handed off once.
     */
    private BaseAdAdapter pendingAdapter;
    /**
     * Counts null configs seen by shouldRetryConfig. This class never resets it, so only the first
     * three null configs are reported.
     */
    private int retryCount;

    /**
     * Only validates the activity and does not store it; peekAdapter uses MsSDK.getContext()
     * instead.
     */
    protected RewardVideoWrapper(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
    }

    @Override
    public MsAdType getAdType() {
        return MsAdType.REWARDVIDEO;
    }

    @Override
    public boolean isReady() {
        // Any adapter already moved into mShowingAdapter makes this false, whether or not it is
        // still on screen.
        if (mShowingAdapter != null) return false; //正在展示不允许Load广告
        boolean isOnline = NetworkUtil.isNetworkAvailable(ContextHolder.getContext());
        //若不是在线广告，则不用再查询
        if (isOnline) {
            isOnline = peekAdapter() && isPlacementValid();
        }
        return isOnline;
    }

    @Override
    public boolean isRewardCallback() {
        return rewardGiven;
    }

    private void clearCallbacks() {
        OnlineConfig.getInstance().setAppStatusListener(null);
        AdLoadManager.getInstance().setCurrentPlacement(null);
    }

    public void reportPluginShow(String channel) {
        // These report methods read adapterListener, which this class sets only in showAdapter.
        AdReporter.logPluginShow(placement, getAdKey(), channel, adapterListener);
    }

    public void reportPluginShowDid(String channel) {
        AdReporter.logPluginShowDid(placement, getAdKey(), channel, adapterListener);
    }

    public void reportRDRewardCancel(String channel) {
        AdReporter.logRewardCancel(placement, getAdKey(), channel, adapterListener);
    }

    public void reportRDRewardClick(String channel) {
        AdReporter.logRewardClick(new String[]{placement, getAdKey(), channel, adapterListener});
    }

    public void reportRDRewardClose(String channel) {
        AdReporter.logRewardClose(placement, getAdKey(), channel, adapterListener);
    }

    public void reportRDRewardGiven(String channel) {
        AdReporter.logRewardGiven(placement, getAdKey(), channel, adapterListener);
    }

    public void setVideoAdListener(MsRewardVideoAdListener videoAdActionListener) {
        this.adListener = videoAdActionListener;
    }

    public void show(String placement) {
        // A null or empty placement is rejected before any state changes.
        if (TextUtils.isEmpty(placement)) {
            LogUtil.e(" invalidated placement");
            return;
        }
        this.placement = placement;
        // The lookup runs before canShow, so an ad that is not ready returns silently with no
        // listener call.
        if (!peekAdapter()) return;
        if (!canShow()) {
            if (adListener != null) {
                adListener.onVideoAdShowFailed("Click to play continuously, ignore clicks");
            }
            return;
        }
        prepareShow();
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The handoff happens inside the posted task, so mShowingAdapter stays unset
                    // until the handler runs it.
                    if (pendingAdapter != null) {
                        mShowingAdapter = pendingAdapter;
                        pendingAdapter = null;
                        AffInfo affInfo = mShowingAdapter.getAffInfo();
                        if (affInfo != null) {
                            affInfo.placement = RewardVideoWrapper.this.placement;
                        }
                        showAdapter();
                    } else {
                        LogUtil.e("视频广告没有达到显示条件");
                    }
                } catch (Throwable e) {
                    // Any throwable goes through a new listener's onAdOpenFail, which records
                    // FAILED_SHOW and resets show state just like an adapter failure.
                    createAdListener().onAdOpenFail(e.getMessage());
                }
            }
        });
    }

    protected void loadAdConfig() {
        String configKey = MsAdType.REWARDVIDEO + "_" + AdsStrTable.DEFAULT_VIDEO;
        RewardVideoConfig config = OnlineConfig.getInstance().getRewardVideoConfig(configKey);

        // Example: the first three null configs each report NT_FOUND and log a warning; a fourth
        // null config reports nothing, and adConfig is still set to null.
        if (shouldRetryConfig(config)) {
            reportAdEvent(AdsEvent.NT_FOUND);
            LogUtil.w("视频广告位没有查询到有效配置，请稍后重试");
        }
        // Assigned even when null, so peekAdapter then returns false.
        adConfig = config;
    }

    /**
     * There is no try here, so exceptions from config or strategy reach the caller. A config
     * without ads gives false.
     */
    @Override
    protected boolean peekAdapter() {
        //有缓存对象，判断是否还展示
        if (pendingAdapter != null && pendingAdapter.isReadyNow()) {
            //如果已超过缓存时限，将缓存对象释放
            if (!isAdapterExpired()) return true;
            //释放缓存对象
            peekTime = 0;
            // An expired entry is dropped and peekTime reset to 0 before a fresh peek.
            pendingAdapter = null;
        }

        //加载广告位配置
        loadAdConfig();
        if (adConfig == null) return false;

        strategy = RequestStrategyFactory.createStrategy(this.adConfig);
        // An empty affiliate list returns false here, before get(0) is reached.
        if (strategy == null || adConfig.getAffInfos().isEmpty()) return false;

        //查询到的缓存对象
        BaseAdAdapter adapter = strategy.peek(MsSDK.getContext(), adConfig.getAffInfos().get(0).adUnitId, false);
        //判断广告是否准备好
        boolean isReady = adapter != null && adapter.isReady();
        BaseAdAdapter readyAdapter = null;
        if (isReady) {
            readyAdapter = adapter;
        }
        if (readyAdapter != null) {
            LogUtil.d("MsRewardVideoWrapper peek成功，key: " + readyAdapter.getAffInfo().affKey);
        } else {
            LogUtil.d("MsRewardVideoWrapper peek失败 ");
        }

        //缓存准备好的广告对象
        if (readyAdapter != null) {
            // A failed peek leaves any earlier pendingAdapter in place; only a ready result
            // replaces it and refreshes peekTime.
            pendingAdapter = readyAdapter;
            //保存查询广告的系统时间
            peekTime = System.currentTimeMillis();
        }
        return isReady;
    }

    @Override
    public void setLoadCallback(MsRewardVideoLoadCallback msRewardVideoLoadCallback) {
        this.loadCallback = msRewardVideoLoadCallback;
        // On success the callback is notified and then dropped, so it hears about at most one
        // success unless setLoadCallback is called again.
        if (peekAdapter()) {
            if (loadCallback != null) {
                loadCallback.onLoadSuccessed();
                loadCallback = null;
            }
            if (loadState.get() > 0) {
                loadState.set(0);
                HandlerUtil.removeCallbacks(loadTimeoutTask);
            }
        } else {
            // Only a call made while loadState is 0 arms the 3000 ms timeout; later unready calls
            // leave it running.
            if (loadState.get() == 0) {
                loadState.set(1);
                HandlerUtil.removeCallbacks(loadTimeoutTask);
                HandlerUtil.postDelayed(loadTimeoutTask, 3000L);
            }
        }
    }

    protected void showAdapter() {
        // Does nothing without an adapter; show sets mShowingAdapter just before calling this.
        if (mShowingAdapter != null) {
            if (mShowingAdapter.getAffInfo() != null)
                LogUtil.d("视频广告展示,key is ：" + mShowingAdapter.getAffInfo().affKey);
            rewardGiven = false;
            // peekTime is moved to show time, and the adapter's own listener is saved for the
            // report methods before the wrapper listener replaces it.
            peekTime = System.currentTimeMillis();
            adapterListener = mShowingAdapter.getListener();
            AdLoadManager.getInstance().setCurrentPlacement(mShowingAdapter.getAffInfo().getPrimaryKey());
            OnlineConfig.getInstance().clearAppStatus();
            mShowingAdapter.setListener(createAdListener());
            mShowingAdapter.show();
            if (strategy != null) strategy.doAfterAdapterShowed(mShowingAdapter);
        }
    }

    @Override
    protected void notifyLoadSuccess(MsRewardVideoLoadCallback callback) {
        callback.onLoadSuccessed();
    }

    private boolean shouldRetryConfig(RewardVideoConfig config) {
        // Example: with retryCount at 2 and a null config, it becomes 3 and returns true; at 3 it
        // returns false from then on.
        if (config == null && retryCount < 3) {
            retryCount++;
            return true;
        }
        return false;
    }

    @Override
    protected void notifyLoadFailed(MsRewardVideoLoadCallback callback) {
        callback.onLoadFailed();
    }

    private MsBaseAdListener createAdListener() {
        return new MsBaseAdListener() {
            @Override
            public void onAdClicked() {
                LogUtil.d("RewardVideo onAdClicked " + placement);
                recordEvent(AdsEvent.CLICK);
                if (adListener != null) {
                    adListener.onVideoAdClicked();
                }

            }

            @Override
            public void onAdClosed() {
                LogUtil.d("RewardVideo onAdClosed " + placement);
                recordEvent(AdsEvent.CLOSE);
                // Close and open-fail both clear the app status listener and the current
                // placement, reset the show state, and only then notify the listener.
                clearCallbacks();
                resetShowing();
                setShowState(0);
                if (adListener != null) {
                    adListener.onVideoAdClosed();
                }
            }

            @Override
            public void onAdOpenFail(String message) {
                LogUtil.i("RewardVideo onAdOpenFail: " + placement + " reason : " + message);
                recordEvent(AdsEvent.FAILED_SHOW);
                clearCallbacks();
                resetShowing();
                setShowState(0);
                failReason = message;
                if (adListener != null) {
                    adListener.onVideoAdShowFailed(message);
                }
                LogUtil.w("RewardVideo onAdOpenFail, message: " + message);
            }

            @Override
            public void onAdOpened() {
                LogUtil.i("RewardVideo onAdOpened: " + placement);
                recordEvent(AdsEvent.TO_SHOW);
                // A missing listener skips only the notification; recordEvent above has already
                // reported the event.
                if (adListener == null) {
                    return;
                }
                adListener.onVideoAdDisplayed();
            }

            @Override
            public void onAdRewarded() {
                LogUtil.i("RewardVideo onAdRewarded: " + placement);
                recordEvent(AdsEvent.GIVEN_REWORD);
                if (adListener == null) {
                    return;
                }
                adListener.onVideoAdReward();
            }

            @Override
            public void onImpression(String impressionId) {
                RewardVideoWrapper.this.impressionId = impressionId;
                recordEvent(AdsEvent.DID_SHOW);
            }
        };
    }

    /**
     * The reward flag is set before reportAdEvent, so isRewardCallback already returns true during
     * that call. refreshShowState runs first for every event.
     */
    private void recordEvent(AdsEvent event) {
        refreshShowState();
        lastEvent = event;
        if (lastEvent == AdsEvent.GIVEN_REWORD) {
            rewardGiven = true;
        }
        reportAdEvent(event);
    }
}
