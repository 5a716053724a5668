/*
 * Wraps one interstitial placement. peekAdapter builds a request strategy from online config,
 * looks up a ready cached adapter, and stores it in mShowingAdapter with peekTime; isReady,
 * setLoadCallback and doShow all rely on that lookup. show passes through canShow, prepareShow and
 * a 2.5-second guard, then doShow posts showAdapter to the handler. showAdapter installs a fresh
 * listener from createAdListener, which turns adapter callbacks into listener calls and ad event
 * reports.
 */
package com.ms.sdk.wrapper.interstitial;

import android.app.Activity;
import android.content.Context;

import com.ms.sdk.adapter.MsBaseAdListener;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.managerad.config.InterstitialConfig;
import com.ms.sdk.managerad.config.OnlineConfig;
import com.ms.sdk.managerad.load.AdLoadManager;
import com.ms.sdk.managerad.strategy.RequestStrategyFactory;
import com.ms.sdk.string.AdsStrTable;
import com.ms.sdk.wrapper.MsBaseWrapper;
import com.openup.common.ContextHolder;
import com.openup.common.RunnableWrapper;
import com.openup.common.thread.handler.HandlerUtil;
import com.openup.common.tool.LogUtil;
import com.openup.common.tool.NetworkUtil;

import java.lang.ref.WeakReference;

public class InterstitialWrapper extends MsBaseWrapper<MsInterstitialLoadCallback> {
    /**
     * Fetched again by loadAdConfig on every lookup that misses the cache; null makes peekAdapter
     * return false.
     */
    private InterstitialConfig adConfig;

    private MsInterstitialAdListener adListener;

    /**
     * Time of the last showAdapter call. It starts at 0, so the first show always clears the 2500
     * ms guard.
     */
    private long showStartTime;

    /**
     * Set only in showAdapter and cleared only in reportShowFailed, so FAILED_SHOW is sent at most
     * once per started show.
     */
    private boolean isShowing;

    /**
     * Held weakly, so get() may return null once the activity is collected; peekAdapter passes
     * whatever it returns to the strategy.
     */
    private WeakReference<Context> contextRef;

    public InterstitialWrapper(Activity activity, String placement) {
        // Rejecting null here means contextRef always starts with a referent.
        if (activity == null) throw new IllegalArgumentException("activity is null");
        contextRef = new WeakReference<>(activity);
        this.placement = placement;
    }

    @Override
    public MsAdType getAdType() {
        return MsAdType.INTERSTITIAL;
    }

    @Override
    public boolean isReady() {
        // An adapter still reported as on screen makes the wrapper not ready, whatever the network
        // or cache state.
        if (mShowingAdapter != null && mShowingAdapter.isShowing()) return false; //正在展示不允许Load广告
        boolean isOnline = NetworkUtil.isNetworkAvailable(ContextHolder.getContext());
        //若不是在线广告，则不用再查询
        if (isOnline) {
            // Runs only when the network is up. peekAdapter also refreshes or drops the cached
            // adapter as a side effect.
            isOnline = peekAdapter() && isPlacementValid();
        }
        return isOnline;
    }

    @Override
    public boolean isRewardCallback() {
        return false;
    }

    public void setInterstitialAdListener(MsInterstitialAdListener msInterstitialAdListener) {
        adListener = msInterstitialAdListener;
    }

    public void show() {
        if (!canShow()) {
            if (adListener != null) {
                adListener.onShowFailed("Click to play continuously, ignore clicks");
            }
            return;
        }
        prepareShow();
        // Example: if showAdapter ran 1200 ms ago, 1200 < 2500, so the call is dropped with only a
        // warning and no listener callback.
        if ((mShowingAdapter != null && mShowingAdapter.isShowing()) ||
                (System.currentTimeMillis() - showStartTime) < 2500) {
            LogUtil.w("IL Ad is showing now, please wait a moment.");
            return;
        }
        doShow();
    }


    /**************************************
     * 若正在展示，则上报广告展示失败
     *****************************************/
    private void reportShowFailed() {
        // isShowing is set only inside showAdapter, so a failure thrown before showAdapter ran
        // sends no FAILED_SHOW event.
        if (!isShowing) return;

        isShowing = false;
        reportAdEvent(AdsEvent.FAILED_SHOW);
    }


    private void doShow() {
        // Re-runs the lookup right before showing, so an expired cache entry is replaced or the
        // show is abandoned.
        if (!peekAdapter()) {
            LogUtil.d(" interads not ready");
            return;
        }
        /****************************
         * 展示过程中的异常按展示失败处理
         ****************************/
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                // Any throwable from the show path goes to a new listener's onAdOpenFail and takes
                // the same route as a failure the adapter reports.
                try {
                    if (mShowingAdapter != null) {
                        // Stamped with this wrapper's placement before the adapter is shown.
                        mShowingAdapter.getAffInfo().placement = placement;
                        showAdapter();
                    } else {
                        LogUtil.v("inter ads " + placement + "没有达到显示条件");
                    }
                } catch (Throwable e) {
                    createAdListener().onAdOpenFail(e.getMessage());
                }
            }
        });
    }

    /**
     * Builds a new listener on each call. showAdapter puts it on the adapter in place of the
     * adapter's own listener, which peekAdapter saved in adapterListener.
     */
    private MsBaseAdListener createAdListener() {
        return new MsBaseAdListener() {
            /********************************
             * 广告被点击
             ********************************/
            @Override
            public void onAdClicked() {
                refreshShowState();

                LogUtil.i("MsInterstitial onAdClicked: " + placement);
                // Click, open-fail and open notifications are posted through HandlerUtil, while
                // onAdClosed below calls onClosed directly on the calling thread.
                HandlerUtil.post(new RunnableWrapper(new Runnable() {
                    @Override
                    public void run() {
                        if (adListener != null) {
                            adListener.onClicked();
                        }
                    }
                }));
                reportAdEvent(AdsEvent.CLICK);

            }

            /********************************
             * 广告被关闭
             ********************************/
            @Override
            public void onAdClosed() {
                refreshShowState();

                LogUtil.i("MsInterstitial onAdClosed: " + placement);
                // Clears the placement that showAdapter registered with AdLoadManager, before the
                // close is reported.
                AdLoadManager.getInstance().setCurrentPlacement(null);
                reportAdEvent(AdsEvent.CLOSE);
                resetShowing();
                setShowState(0);
                if (adListener != null) {
                    adListener.onClosed();
                }
            }

            /********************************
             * 广告展示失败
             ********************************/
            @Override
            public void onAdOpenFail(final String message) {
                LogUtil.i("MsInterstitial onAdOpenFail: " + placement + ", message: " + message);
                failReason = message;
                reportShowFailed();
                refreshShowState();
                HandlerUtil.post(new RunnableWrapper(new Runnable() {
                    @Override
                    public void run() {
                        if (adListener != null) {
                            adListener.onShowFailed(message);
                        }
                    }
                }));
            }

            /********************************
             * 广告展示成功
             ********************************/
            @Override
            public void onAdOpened() {
                refreshShowState();

                LogUtil.i("MsInterstitial onAdOpened: " + placement);
                HandlerUtil.post(new RunnableWrapper(new Runnable() {
                    @Override
                    public void run() {
                        if (adListener != null) {
                            adListener.onDisplayed();
                        }
                    }
                }));
                reportAdEvent(AdsEvent.TO_SHOW);
            }

            @Override
            public void onAdRewarded() {
                refreshShowState();
            }

            /********************************
             * 广告真正在屏幕上展示时回调
             ********************************/
            @Override
            public void onImpression(String impressionId) {
                // Stored on the wrapper before DID_SHOW is reported.
                InterstitialWrapper.this.impressionId = impressionId;
                reportAdEvent(AdsEvent.DID_SHOW);
            }
        };
    }

    @Override
    protected boolean peekAdapter() {
        // Any exception during the lookup is logged and treated as not ready.
        try {
            //有缓存对象，判断是否还展示
            if (mShowingAdapter != null && mShowingAdapter.isReadyNow()) {
                //如果已超过缓存时限，将缓存对象释放
                if (!isAdapterExpired()) return true;
                //释放缓存对象
                peekTime = 0;
                // An expired entry is dropped and peekTime reset to 0, so a fresh peek through the
                // strategy follows.
                mShowingAdapter = null;
            }

            //加载广告位配置
            loadAdConfig();
            if (adConfig == null) return false;

            strategy = RequestStrategyFactory.createStrategy(this.adConfig);
            if (strategy == null) return false;

            //查询到的缓存对象
            mShowingAdapter = strategy.peek(contextRef.get(), adConfig.getAffInfos().get(0).adUnitId, true);
            //判断广告是否准备好
            boolean isReady = mShowingAdapter != null && mShowingAdapter.isReady();
            // A peeked adapter that is not ready is discarded, so mShowingAdapter is non-null past
            // this point only when it was ready.
            if (!isReady) {
                mShowingAdapter = null;
            }

            //有缓存对象，记录其信息
            if (mShowingAdapter != null) {
                // Keeps the adapter's own listener before showAdapter replaces it; peekTime marks
                // when this adapter was cached.
                adapterListener = mShowingAdapter.getListener();
                //保存查询广告的系统时间
                peekTime = System.currentTimeMillis();
            }

            LogUtil.d("Inter ads :" + placement + " isReady return " + isReady);
            return isReady;
        } catch (Throwable e) {
            LogUtil.d("Inter ads " + placement + " isReady return false, exception happened :" + e.getMessage());
            return false;
        }
    }

    @Override
    public void setLoadCallback(MsInterstitialLoadCallback msInterstitialLoadCallback) {
        loadCallback = msInterstitialLoadCallback;
        // A ready ad notifies the callback at once and cancels any pending timeout. The callback
        // stays set here.
        if (peekAdapter()) {
            if (loadCallback != null) {
                loadCallback.onLoadSuccessed(placement);
            }
            if (loadState.get() > 0) {
                loadState.set(0);
                HandlerUtil.removeCallbacks(loadTimeoutTask);
            }
        } else {
            // Only a call made while loadState is 0 arms the 3000 ms timeout; later unready calls
            // leave the running timer alone.
            if (loadState.get() == 0) {
                loadState.set(1);
                HandlerUtil.removeCallbacks(loadTimeoutTask);
                HandlerUtil.postDelayed(loadTimeoutTask, 3000L);
            }
        }
    }

    protected void showAdapter() {
        // The placement is registered and isShowing and showStartTime are set before show(), so
        // the failure report and the 2500 ms guard apply even if show() throws.
        AdLoadManager.getInstance().setCurrentPlacement(mShowingAdapter.getAffInfo().getPrimaryKey());
        OnlineConfig.getInstance().clearAppStatus();
        isShowing=true;
        showStartTime = System.currentTimeMillis();
        mShowingAdapter.setListener(createAdListener());
        mShowingAdapter.show();
        if (strategy != null) strategy.doAfterAdapterShowed(mShowingAdapter);
    }

    protected void loadAdConfig() {
        // The key joins the ad type and the default interstitial name; the constructor's placement
        // plays no part in it.
        String configKey = MsAdType.INTERSTITIAL + "_" + AdsStrTable.DEFAULT_INTERSTITIAL;
        adConfig = OnlineConfig.getInstance().getInterstitialConfig(configKey);
    }

    @Override
    protected void notifyLoadSuccess(MsInterstitialLoadCallback callback) {
        callback.onLoadSuccessed(placement);
    }

    @Override
    protected void notifyLoadFailed(MsInterstitialLoadCallback callback) {
        callback.onLoadFailed(placement);
    }
}
