/*
 * Keeps ad adapters for each primary key in one of three stages: loading, loaded (ready) and
 * cached (created and kept for reuse). It answers load requests through callbacks queued per key.
 * loadAd registers the caller, then either answers at once from a ready loaded, loading or cached
 * adapter, or joins an in-flight load. Otherwise it creates an adapter via AdAdapterFactory and
 * starts it with an AdapterLoadCallback that later promotes it. A scheduled task, enabled through
 * setTimeoutChecking, rescans loading entries every 10 s, promoting ready ones and reporting
 * timeouts; load, success and failure are reported as events named after the ad type.
 */
package com.ms.sdk.managerad.load;

import com.ms.sdk.MsSDK;
import com.ms.sdk.debug.DebugLog;
import com.ms.sdk.debug.DebugSwitch;
import com.ms.sdk.adapter.BaseAdAdapter;
import com.ms.sdk.adapter.common.AdAdapterFactory;
import com.ms.sdk.adapter.common.AffInfo;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.max.rewardvideo.RewardVideoBase;
import com.ms.sdk.managerad.config.ConfigItem;
import com.ms.sdk.string.AdsStrTable;
import com.openup.common.ScheduledTask;
import com.openup.common.tool.Logger;
import com.openup.common.util.core.EventReporter;
import com.openup.common.util.core.ThreadUtil;
import com.openup.common.keys.KeyValidator;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 加载管理器
 */
public class AdLoadManager {
    /**
     * Single shared instance, created lazily by getInstance with double-checked locking; volatile
     * so other threads see a fully built object.
     */
    private static volatile AdLoadManager instance;
    /**
     * Adapters that reported ready, keyed by the AffInfo primary key; an entry that is no longer
     * ready is dropped on the next loadAd for that key.
     */
    private final Map<String, BaseAdAdapter> loadedAds = new ConcurrentHashMap<>();
    /**
     * In-flight loads per key with their start time; the timeout task and checkLoadingAd both lock
     * on this map, so their passes do not interleave.
     */
    final Map<String, LoadingAd> loadingAds = new ConcurrentHashMap<>();
    /**
     * Latest AffInfo for each key, overwritten on every loadAd; callbacks fired from the timeout
     * task and the worker runnables are passed the value looked up here.
     */
    final Map<String, AffInfo> adInfos = new ConcurrentHashMap<>();
    /**
     * Keys whose last load failed, mapped to an empty string; a later success for the same token
     * removes the entry.
     */
    final Map<String, String> failedAds = new ConcurrentHashMap<>();
    /**
     * Adapters created for a key, kept so a later loadAd reuses the same object;
     * AdapterLoadCallback looks the adapter up here when its load finishes.
     */
    final Map<String, BaseAdAdapter> cachedAds = new ConcurrentHashMap<>();
    /**
     * Latest ConfigItem per key, written on each loadAd.
     */
    private final Map<String, ConfigItem> configItems = new ConcurrentHashMap<>();
    /**
     * Callers waiting on each key; all callbacks in a key's list are told when the timeout task or
     * an adapter result reports a load or failure for that key.
     */
    final Map<String, CopyOnWriteArrayList<LoadCallback<AffInfo>>> loadCallbacks = new ConcurrentHashMap<>();
    private String currentPlacement;  //当前应该加载的 ad name
    private ScheduledTask timeoutTask;  //加载超时的任务
    /**
     * Set when the task is posted and cleared when a pass finds no loading entries, so
     * startTimeoutChecking does not post the task twice.
     */
    private boolean timeoutChecking;	//是否开启超时检测任务

    public static AdLoadManager getInstance() {
        if (instance == null) {
            synchronized (AdLoadManager.class) {
                if (instance == null) {
                    instance = new AdLoadManager();
                }
            }
        }
        return instance;
    }

    public AdLoadManager() {
        timeoutTask = new ScheduledTask(new Runnable() {
            @Override
            public void run() {
                // Holding the loadingAds lock keeps this pass from interleaving with
                // checkLoadingAd.
                synchronized (loadingAds) {
                    // No loads left: clear the flag and stop without rescheduling, so the next
                    // startTimeoutChecking posts the task again.
                    if (loadingAds.size() == 0) {
                        timeoutChecking = false;
                        return;
                    }

                    // Walks a snapshot of the keys, so entries can be removed from the live map
                    // inside the loop.
                    Iterator<String> iterator = new ArrayList<>(loadingAds.keySet()).iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        LoadingAd loadingAd = loadingAds.get(key);
                        CopyOnWriteArrayList<LoadCallback<AffInfo>> callbacks = loadCallbacks.get(key);
                        // A missing entry or adapter is dropped and every waiting callback gets an
                        // error.
                        if (loadingAd == null || loadingAd.adapter == null) {
                            loadingAds.remove(key);
                            for (LoadCallback<AffInfo> callback : callbacks) {
                                callback.onError(adInfos.get(key), "adapter load failed, null adapter object.");
                            }
                        } else if (loadedAds.containsKey(key) || loadingAd.adapter.isReadyNow() ) {
                            loadingAds.remove(key);

                            if (!loadedAds.containsKey(key)) {
                                // Same steps as moveToLoaded except the loadingAds removal, which
                                // was done just above.
                                loadingAd.adapter.onMovedToLoaded();
                                loadingAd.adapter.onTimestamp(System.currentTimeMillis());
                                loadedAds.put(key, loadingAd.adapter);

                                onLoadSuccess(loadingAd.adConfig, adInfos.get(key), loadingAd.adapter);

                                for (LoadCallback callback : callbacks) {
                                    callback.onLoaded(adInfos.get(key));
                                }

                                if (DebugSwitch.isEnabled()) {
                                    DebugLog.logIfInfo(loadingAd.adConfig.getAdType() == MsAdType.REWARDVIDEO,
                                            new String[]{loadingAd.adConfig.getPlacement(), adInfos.get(key).appId,
                                            key + " loaded during timeout checking, loaded size:" + loadedAds.size()
                                                    + ", cache size:" + cachedAds.size(),
                                            " mcacheads ===" + Arrays.toString((cachedAds.entrySet().toArray())),
                                            "request id is" + loadingAd.adapter.getAdId()});
                                }
                            }
                        } else if (System.currentTimeMillis() - loadingAd.loadStartTime >= 120000L) {
                            // 加载超时，通知回调
                            for (LoadCallback<AffInfo> callback : callbacks) {
                                // The limit is 120000 ms from loadStartTime: a load begun at t =
                                // 5000 is reported on the first pass at or after t = 125000. The
                                // entry is not removed here, so later passes report it again until
                                // it is promoted or removed.
                                callback.onError(adInfos.get(key), "AD_LOAD_TIME_OUT");
                            }
                        }
                    }

                    // Keep polling every 10 s while any load remains; otherwise clear the flag.
                    if (loadingAds.size() == 0) {
                        timeoutChecking = false;
                    } else {
                        ThreadUtil.postDelayed(timeoutTask, 10000L);
                    }
                }
            }
        });
    }

    public void setCurrentPlacement(String placement) {
        this.currentPlacement = placement;
    }

    /**
     * True only for a non-empty key equal to the placement last set; a null or empty key, or an
     * unset placement, gives false.
     */
    public boolean isCurrentPlacement(String key) {
        if (key == null || key.isEmpty()) {
            return false;
        } else if (currentPlacement != null && currentPlacement.equals(key)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Synchronized on the manager, so logging and the loaded event for concurrent successes run
     * one at a time; reached from loadAd, checkLoadingAd, the timeout task and
     * AdapterLoadCallback.
     */
    final synchronized void onLoadSuccess(ConfigItem config, AffInfo affInfo, BaseAdAdapter adapter) {
        logLoadSuccess(config, affInfo, adapter);
    }

    /**
     * Any pending post is removed first, and the first pass runs 10 s after checking starts.
     */
    private void startTimeoutChecking() {
        if (!timeoutChecking) {
            timeoutChecking = true;
            ThreadUtil.removeTask(timeoutTask);
            ThreadUtil.postDelayed(timeoutTask, 10000L);
        }
    }

    /**
     * Disabling cancels only a task that is queued and not in the middle of a pass; a running pass
     * finishes and reschedules itself if loads remain.
     */
    public void setTimeoutChecking(boolean enable) {
        if (enable) {
            startTimeoutChecking();
        } else {
            if (timeoutChecking && !timeoutTask.isRunning()){
                ThreadUtil.removeTask(timeoutTask);
                timeoutChecking = false;
            }
        }
    }

    /**
     * The load-ok event is reported whether or not debug output is on.
     */
    private void logLoadSuccess(ConfigItem config, AffInfo affInfo, BaseAdAdapter adapter) {
        if (DebugSwitch.isEnabled()) {
            DebugLog.logIfInfo(config.getAdType() == MsAdType.REWARDVIDEO,
                    new String[]{config.getPlacement(), affInfo.appId,
                    "load success, loading size:" + loadingAds.size() + ", loaded size:" + loadedAds.size()
                            + ", cached size:" + cachedAds.size(),
                    "request id "+adapter.getAdId()});
        }

        reportLoadedEvent(config, affInfo, adapter);
    }

    /**
     * The callback, AffInfo and config are stored before any check, so an in-flight load, the
     * timeout task or a worker runnable can reach this caller. The request is then answered from
     * loadedAds, joined to a running load, served from a ready cached adapter, or started with a
     * cached or new adapter. Any throwable is caught and only logged through reportException when
     * debug is on.
     */
    public void loadAd(final ConfigItem config, final AffInfo affInfo, LoadCallback<AffInfo> callback) {
        try {
            String key = affInfo.getPrimaryKey();
            this.addCallback(key, callback);
            adInfos.put(key, affInfo);
            configItems.put(key, config);

            if (this.checkLoadedAd(key, affInfo, callback)) {
                Logger.d("key : " + key + " is in loadedads ,return ");
                return;
            }
            if (this.checkLoadingAd(config, key, affInfo, callback)) {
                Logger.d("key : " + key + " is in loading ,return ");
                return;
            }

            BaseAdAdapter adapter = null;
            // 如果上次广告创建并没有调用 onDestroy()，而是将 adapter 缓存，则从缓存中获取（根据key从 mCacheAds 中获取）
            synchronized (cachedAds) {
                if (cachedAds.containsKey(key)) {
                    adapter = cachedAds.get(key);
                }

                if (adapter != null && adapter.isReadyNow()) {  //mCacheAds 中的 adapter 广告加载成功
                    // Only this caller is answered directly on this path; other callbacks queued
                    // for the key are not notified here.
                    moveToLoaded(key, adapter);
                    Logger.i("LoadManager  mCacheAds affInfo" + affInfo.affKey);
                    onLoadSuccess(config, affInfo, adapter);

                    callback.onLoaded(affInfo);
                    Logger.d("mCacheAds judge   " + key + " is valid, mLoadedAds size:" + loadedAds.size()
                            + ", mCachedAds size:" + cachedAds.size() + "requestId :" + adapter.getAdId());
                    return;
                }
            }

            // A cached adapter that is not ready stays in adapter, so the factory is skipped and
            // that same object is loaded again.
            if (adapter == null) {
                adapter = AdAdapterFactory.create(config.getAdType()).createAdapter(MsSDK.getContext(), affInfo.affName);
                if (adapter == null) { //广告类没有初始化成功
                    Logger.e("LoadManager MsAdapterFactory return null with: " + affInfo.affName, null);
                    String message = "adapter_factory_return_null";
                    callback.onError(affInfo, message);
                    Logger.w(message);
                    return;
                }
                // Cached before the load starts, so AdapterLoadCallback can find the adapter by
                // its token when the result arrives.
                cachedAds.put(key, adapter);
            }

            adapter.setAffInfo(affInfo);
            LoadingAd loadingAd = this.getOrCreateLoadingAd(config, key, adapter);
            // Registered before load starts, so an immediate result from the adapter finds and
            // clears this entry instead of having it added back afterwards.
            loadingAds.put(key, loadingAd);

            reportLoadEvent(config, affInfo);
            startAdapterLoad(adapter, key, config, affInfo);
            logBeginLoad(config, affInfo, adapter);
        } catch (Throwable t) {
            this.reportException(config, affInfo, t, "putAdToLoad() has an exception:");
        }
    }

    /**
     * A ready loaded adapter answers this caller at once and returns true. A stale entry is
     * removed so a new load starts; its adapter is destroyed only when it reports not alive.
     */
    private boolean checkLoadedAd(String key, AffInfo affInfo, LoadCallback<AffInfo> callback) {
        synchronized (this.loadedAds) {
            if (this.loadedAds.containsKey(key)) {
                BaseAdAdapter adapter = this.loadedAds.get(key);
                if (adapter != null && adapter.isReadyNow()) {
                    callback.onLoaded(affInfo);
                    return true;
                } else {
                    if (adapter != null && !adapter.isAlive()) {
                        adapter.destroy();
                    }
                    this.loadedAds.remove(key);
                }
            }
            return false;
        }
    }

    /**
     * Returns true for a ready entry, which is promoted, and for one still loading, whose load
     * answers the queued callback. An entry older than 300 s (300000 ms) is removed and its
     * adapter destroyed and uncached, so the caller starts a fresh load with a new adapter.
     * loadStartTime 0 never counts as expired.
     */
    private boolean checkLoadingAd(ConfigItem config, String key, AffInfo affInfo, LoadCallback<AffInfo> callback) {
        //  mLoadingAds 中 key 已经存在，则判断广告是否准备就绪
        synchronized (this.loadingAds) {
            if (this.loadingAds.containsKey(key)) {
                LoadingAd loadingAd = this.loadingAds.get(key);
                if (loadingAd != null && loadingAd.adapter != null && loadingAd.adapter.isReadyNow()) { //mLoadingAds 中的 adapter 广告加载成功
                    this.moveToLoaded(key, loadingAd.adapter);
                    this.onLoadSuccess(config, affInfo, loadingAd.adapter);
                    callback.onLoaded(affInfo);
                    return true;
                }

                // 在加载中，且加载超时的广告，进行销毁
                if (loadingAd != null && loadingAd.loadStartTime > 0
                        && System.currentTimeMillis() - loadingAd.loadStartTime > 300000L) {
                    // Example: a load started at 1000 ms and checked at 301001 ms gives 300001 >
                    // 300000, so the entry is dropped here.
                    this.loadingAds.remove(key);
                    this.cachedAds.remove(key);
                    if (loadingAd.adapter != null) {
                        loadingAd.adapter.destroy();
                    }
                } else {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Removes the entry only when it is missing or still ready; a loaded adapter that is no longer
     * ready stays until checkLoadedAd drops it.
     */
    public void removeLoadedAd(String key) {
        BaseAdAdapter adapter = this.loadedAds.get(key);
        if (adapter == null || adapter.isReadyNow()) {
            this.loadedAds.remove(key);
        }
    }

    /**
     * Restamping loadStartTime on a reused entry restarts both the 120 s and the 300 s windows.
     */
    private LoadingAd getOrCreateLoadingAd(ConfigItem config, String key, BaseAdAdapter adapter) {
        LoadingAd loadingAd = this.loadingAds.get(key);
        if (loadingAd == null) {
            loadingAd = new LoadingAd();
        }
        loadingAd.adapter = adapter;
        loadingAd.adConfig = config;
        loadingAd.loadStartTime = System.currentTimeMillis();
        return loadingAd;
    }

    private void startAdapterLoad(BaseAdAdapter adapter, String key, final ConfigItem config, final AffInfo affInfo) {
        // The callback carries the key, config and AffInfo so the result is reported against this
        // request.
        adapter.load(new AdapterLoadCallback(this, key, config, affInfo));
    }

    private void logBeginLoad(ConfigItem config, AffInfo affInfo, BaseAdAdapter adapter) {
        if (DebugSwitch.isEnabled()) {
            DebugLog.logIfVerbose(config.getAdType() == MsAdType.REWARDVIDEO,
                    new String[]{config.getPlacement(), affInfo.appId,
                    "begin to load ad, the mLoadingAds is:" + Arrays.toString(loadingAds.entrySet().toArray())
                            + ", mLoadedAds is:" + Arrays.toString(loadedAds.entrySet().toArray())
                            + ", mCachedAds is:" + Arrays.toString(cachedAds.entrySet().toArray()),
                    adapter.getAdId()});
        }
    }

    /**
     * Per-key record of an in-flight load; loadStartTime is wall-clock milliseconds from
     * System.currentTimeMillis().
     */
    private class LoadingAd {
        long loadStartTime;
        BaseAdAdapter adapter;
        ConfigItem adConfig;
    }

    /**
     * The adapter is stamped and put into loadedAds before it leaves loadingAds; callers notify
     * the waiting callbacks themselves.
     */
    final void moveToLoaded(String key, BaseAdAdapter adapter) {
        adapter.onMovedToLoaded();
        adapter.onTimestamp(System.currentTimeMillis());

        loadedAds.put(key, adapter);
        loadingAds.remove(key);
    }

    /**
     * appId is URL-encoded with KeyValidator.encoding; any throwable while building or sending the
     * event is swallowed, so reporting cannot interrupt the load flow.
     */
    final void reportLoadFailed(String key, AffInfo affInfo, ConfigItem config) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put(AdsStrTable.ADS_MAP_KEY_NAME___aff_info, URLEncoder.encode(affInfo.appId, KeyValidator.encoding));
            map.put(AdsStrTable.ADS_MAP_KEY_NAME___ad_id, config.getPlacement());
            EventReporter.getInstance().event(buildEventName(config, AdsStrTable.ADS_MAP_KEY_NAME_LOADNOK)).params(map).report();
        } catch (Throwable e) {
        }
    }

    /**
     * Writes a debug log only when debug is enabled; otherwise nothing is recorded.
     */
    final void reportException(ConfigItem config, AffInfo affInfo, Throwable t, String message) {
        if (DebugSwitch.isEnabled()) {
            DebugLog.logIf(config.getAdType() == MsAdType.REWARDVIDEO,
                    config.getPlacement(), affInfo.appId, message + t, null);
        }
    }

    /**
     * Adds the request id, and for reward-video adapters that extend RewardVideoBase also the load
     * duration as a decimal string.
     */
    private void reportLoadedEvent(ConfigItem config, AffInfo affInfo, BaseAdAdapter adapter) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put(AdsStrTable.ADS_MAP_KEY_NAME___aff_info, URLEncoder.encode(affInfo.appId, KeyValidator.encoding));
            map.put(AdsStrTable.ADS_MAP_KEY_NAME___ad_id, config.getPlacement());
            map.put(AdsStrTable.ADS_MAP_KEY_NAME___req_id, adapter.getAdId());

            if (config.getAdType() == MsAdType.REWARDVIDEO){
                if (adapter instanceof RewardVideoBase) {
                    long loadTime = ((RewardVideoBase) adapter).getLoadDuration();
                    map.put(AdsStrTable.ADS_MAP_KEY_NAME___load_time, loadTime+"");
                }
            }
            EventReporter.getInstance().event(buildEventName(config, AdsStrTable.ADS_MAP_KEY_NAME_LOADOK)).params(map).report();
        } catch (Throwable e) {
        }
    }

    private void reportLoadEvent(ConfigItem config, AffInfo affInfo) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put(AdsStrTable.ADS_MAP_KEY_NAME___aff_info, URLEncoder.encode(affInfo.appId, KeyValidator.encoding));
            map.put(AdsStrTable.ADS_MAP_KEY_NAME___ad_id, config.getPlacement());
            EventReporter.getInstance().event(buildEventName(config, AdsStrTable.ADS_MAP_KEY_NAME_LOAD)).params(map).report();
        } catch (Throwable e) {
        }
    }

    /**
     * Synchronized on the manager. A missing or empty list is replaced by a new one and stored
     * back, and contains() uses equals, so the same callback object is queued only once.
     */
    private synchronized void addCallback(String key, LoadCallback callback) {
        CopyOnWriteArrayList<LoadCallback<AffInfo>> callbacks = loadCallbacks.get(key);
        if (callbacks == null || callbacks.isEmpty()) {
            callbacks = new CopyOnWriteArrayList<>();
        }

        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        loadCallbacks.put(key, callbacks);
    }

    /**
     * An interstitial gives "_NEW_IL_" followed by the suffix and a reward video gives "_NEW_RDA_"
     * plus the suffix; any other type, or a throw, gives an empty name.
     */
    private String buildEventName(ConfigItem config, String key) {
        try {
            if (config.getAdType() == MsAdType.INTERSTITIAL) {
                return "_NEW_IL_" + key;
            } else if (config.getAdType() == MsAdType.REWARDVIDEO) {
                return "_NEW_RDA_" + key;
            } else {
                return "";
            }
        } catch (Throwable e) {
            return "";
        }
    }

    public Map<String, BaseAdAdapter> getLoadedAds() {
        // Returns the live map itself, so later changes by the manager show through.
        return loadedAds;
    }

    public BaseAdAdapter getLoadedAd(String key) {
        return loadedAds.get(key);
    }

}
