/*
 * Fetches the remote SDK configuration, parses it into per-ad-type placement configs, initializes
 * the MAX platform and then builds request strategies, and retries failed fetches. start()
 * registers a connectivity receiver, sends an init event and calls requestConfig(). A successful
 * fetch runs parseConfig() and starts MAX init with the first parsed aff entry; on init success,
 * strategies are built for rewarded and interstitial configs. A failed fetch goes through
 * scheduleRetry() with a growing delay, and attempts skipped while offline set networkRetryPending
 * so the receiver fetches when connectivity returns.
 */
package com.ms.sdk.managerad.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.openup.common.tool.NetworkUtil;

import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.common.AffInfo;
import com.ms.sdk.adapter.common.MsAdPlatform;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.networkInit.AdsInitCallback;
import com.ms.sdk.adapter.networkInit.InitManagerFactory;
import com.ms.sdk.managerad.load.AdLoadManager;
import com.ms.sdk.managerad.strategy.RequestStrategyFactory;
import com.ms.sdk.remote.OnlineConfigFetcher;
import com.ms.sdk.request.callback.Callback;
import com.ms.sdk.state.holder.SdkStateHolder;
import com.ms.sdk.string.AdsStrTable;
import com.openup.common.tool.LogUtil;
import com.openup.common.util.core.CoreManager;
import com.openup.common.util.core.DeviceInfo;
import com.openup.common.util.core.PrefsUtil;
import com.openup.common.util.core.ThreadUtil;
import com.openup.common.keys.KeyValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类专门读取网络配置，该数据用于初始化各个广告平台广告信息
 */
public class OnlineConfig {
    /**
     * Lazily created in getInstance() with double-checked locking; being volatile, it is only seen
     * once fully constructed.
     */
    private static volatile OnlineConfig instance;
    /**
     * Set while a fetch is in flight; requestConfig() returns early while it is true, and both
     * fetch callbacks clear it.
     */
    private boolean requesting = false;//在线请求状态

    public void init() {

    }

    /**
     * Posts one delayed retry unless MAX_RETRY retries have already been counted. Each time a
     * retry runs, the delay becomes d*2+2, so the starting 1 s grows to 4, 10 and then 22 s. Once
     * retryCount reaches 3, nothing more is posted until resetRetry().
     */
    private void scheduleRetry() {
        if (retryCount >= MAX_RETRY) {
            return;
        }

        // Kept in a field so that requestConfig() can cancel it when a fetch starts some other
        // way, such as from the network receiver.
        retryTask = new Runnable() {
            @Override
            public void run() {
                // Cleared first, so that requestConfig() below does not try to remove the task
                // that is running now.
                retryTask = null;
                // When offline, the attempt is not counted and nothing is rescheduled. The flag
                // makes the network receiver fetch on reconnect.
                if (!NetworkUtil.isNetworkAvailable(MsSDK.getContext())) {
                    networkRetryPending = true;
                    return;
                }
                retryCount++;
                if (retryCount > MAX_RETRY) {
                    return;
                }
                requestConfig();//再次请求
                //下次间隔翻倍+2s
                retryDelaySeconds = retryDelaySeconds * 2 + 2;
            }
        };
        // The delay is read when the task is posted; the change made inside the task applies only
        // to the next retry.
        ThreadUtil.postDelayed(retryTask, retryDelaySeconds * 1000L);
    }

    /**
     * Receives every onAppStatusChanged() call: true on resume, false otherwise.
     */
    public interface AppStatusListener {
        void onAppStatusChange(boolean active);
    }

    /**
     * Holds a single listener; setAppStatusListener() replaces any previous one.
     */
    private AppStatusListener appStatusListener;
    private BroadcastReceiver networkReceiver = null;
    /**
     * Set by setAppActive() from the log-level value in parseConfig(); false until a config has
     * been parsed.
     */
    private boolean appActive;//app是否处于前台状态
    /**
     * Keyed by ad type and placement, as built in the parse methods. When a response has an ads
     * config object, parseConfig() swaps in fresh maps, so entries from an earlier fetch do not
     * survive.
     */
    private Map<String, BannerConfig> bannerConfigs = new ConcurrentHashMap<>(2);
    private Map<String, InterstitialConfig> interstitialConfigs = new ConcurrentHashMap<>(3);
    private Map<String, RewardVideoConfig> rewardVideoConfigs = new ConcurrentHashMap<>(1);
    /**
     * Uptime in ms of the last strategy build, from SystemClock.elapsedRealtime, which wall-clock
     * changes do not affect.
     */
    private long lastRefreshTime;

    /**
     * Guarded by its own monitor; the receiver copies the list under that lock and notifies
     * outside it.
     */
    private final ArrayList<INetworkListener> networkListeners = new ArrayList<INetworkListener>(3);
    /**
     * Drained by parseBannerConfig(): each listener is notified once and the list is cleared after
     * a banner config is stored.
     */
    private final ArrayList<BannerConfigLoadListener> bannerLoadListeners = new ArrayList<BannerConfigLoadListener>(3);

    //请求状态定义
    private static final int STATE_INIT = 0;//初始化
    private static final int STATE_SUCCESS = 2;//请求成功
    /**
     * Moves to STATE_SUCCESS when a fetch succeeds, before parsing, so it reads as success even if
     * the parse then fails.
     */
    private int loadState = STATE_INIT;

    private static final int MAX_RETRY = 3;
    /**
     * Counts the retries run since the last reset; it is also sent as the count parameter of the
     * download events.
     */
    private int retryCount = 0;
    private int retryDelaySeconds = 1;
    private Runnable retryTask;
    /**
     * Set when a fetch or retry was skipped for lack of network; the receiver clears it and
     * fetches once connectivity is back.
     */
    private boolean networkRetryPending;
    /**
     * True after parseConfig() threw. Only a parse that finishes a present ads config object
     * clears it, so a response without that object keeps the previous value.
     */
    public boolean configParseFailed;

    /**
     * Shared across parses and only ever appended to. Rewarded entries are added before
     * interstitial ones, and those before banner ones.
     */
    private ArrayList<AffInfo> affInfos = new ArrayList<>();

    public static OnlineConfig getInstance() {
        if (instance == null) {
            synchronized (OnlineConfig.class) {
                if (instance == null) {
                    instance = new OnlineConfig();
                }
            }
        }
        return instance;
    }

    /**
     * 注册网络监听
     */
    private void registerNetworkReceiver() {
        // The receiver is created and registered only on the first call; later calls see the field
        // set and do nothing.
        if (networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

                        // After a failed parse, strategies are rebuilt from whatever config maps
                        // exist now.
                        if (NetworkUtil.isNetworkAvailable(MsSDK.getContext()) && configParseFailed) {
                            initAdsStrategies();
                        }
                        // A fetch skipped while offline is made now.
                        if (NetworkUtil.isNetworkAvailable(MsSDK.getContext()) && networkRetryPending) {
                            networkRetryPending = false;
                            requestConfig();
                        }

                        // Copied under the lock so that listeners can add or remove themselves
                        // during their callback without a ConcurrentModificationException.
                        ArrayList<INetworkListener> listeners = null;
                        synchronized (networkListeners) {
                            if (!networkListeners.isEmpty()) {
                                listeners = new ArrayList<>(networkListeners);
                            }
                        }
                        if (listeners == null || listeners.isEmpty()) {
                            return;
                        }

                        // Connectivity is read again here, after any fetch started above, and
                        // every listener gets the same two values.
                        boolean networkAvailable = NetworkUtil.isNetworkAvailable(MsSDK.getContext());
                        String networkType = DeviceInfo.getNetworkType(MsSDK.getContext());
                        // Wi-Fi is decided by comparing the device's network type string with the
                        // wifi constant.
                        boolean isWifi = AdsStrTable.ADS_KEY_NAME_wifi.equals(networkType);

                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onNetworkChanged(networkAvailable, isWifi);
                        }

                    }
                }
            };
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                // Registered on the application context. Any exception is swallowed, which leaves
                // the receiver unregistered while networkReceiver stays set.
                MsSDK.getContext().getApplicationContext().registerReceiver(networkReceiver, filter);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 配置内容初始化
     *
     * @param json
     */
    private List<String> parseConfig(String json) {
        List<String> affNames = null;
        try {
            SdkStateHolder config = SdkStateHolder.getInstance();
            JSONObject object = new JSONObject(json);

            // optLong yields 0 when the key is missing or not numeric. A nonzero value goes to
            // setDelay, and its sign alone decides appActive.
            long logLevel = object.optLong(AdsStrTable.ADS_CFG_KEY_NAME_log_level);

            if (logLevel != 0) {
                config.setDelay(logLevel);
            }
            setAppActive(logLevel);
            String label = object.optString(AdsStrTable.ADS_CFG_KEY_NAME_ver);
            // The version label is stored both in SdkStateHolder and in CoreManager's map.
            config.setLabel(label);
            CoreManager.put(AdsStrTable.ADS_MAP_KEY_NAME___config_ver, label);

            //处理重试配置
            parseRetryConfig(config, object);
            if (object.has(AdsStrTable.ADS_CFG_KEY_NAME_ads_config)) {
                JSONObject adsObject = object.optJSONObject(AdsStrTable.ADS_CFG_KEY_NAME_ads_config);
                if (adsObject != null) {
                    // Each map is replaced before its section is read. A type missing from this
                    // response is left with an empty map, so its getter returns null.
                    rewardVideoConfigs = new ConcurrentHashMap<>();
                    if (adsObject.has(AdsStrTable.ADS_CFG_KEY_NAME_rewarded_video)) {
                        JSONObject rewardInfo = adsObject.optJSONObject(AdsStrTable.ADS_CFG_KEY_NAME_rewarded_video);
                        if (rewardInfo != null) {
                            parseRewardVideoConfig(rewardInfo, affNames);
                        }
                    }
                    interstitialConfigs = new ConcurrentHashMap<>();
                    if (adsObject.has(AdsStrTable.ADS_MAP_KEY_NAME_interstitial)) {
                        JSONObject interstitialInfo = adsObject.optJSONObject(AdsStrTable.ADS_MAP_KEY_NAME_interstitial);
                        if (interstitialInfo != null) {
                            parseInterstitialConfig(interstitialInfo, affNames);
                        }
                    }
                    bannerConfigs = new ConcurrentHashMap<>();
                    if (adsObject.has(AdsStrTable.ADS_CFG_KEY_NAME_banner)) {
                        JSONObject banner = adsObject.optJSONObject(AdsStrTable.ADS_CFG_KEY_NAME_banner);
                        if (banner != null) {
                            parseBannerConfig(MsAdType.BANNER, banner, affNames);
                        }
                    }
                    configParseFailed = false;
                }
            }
        } catch (Throwable e) {
            // Any exception lands here, including malformed JSON; on the next connectivity change
            // the network receiver then rebuilds strategies from the current maps.
            configParseFailed = true;
            LogUtil.logError("\u914d\u7f6e\u89e3\u6790\u65f6\u53d1\u73b0\u5f02\u5e38", e);
        }
        return affNames;

    }

    /**
     * 对解析的重试次数及间隔时间处理
     *
     * @param config
     * @param object
     * @throws JSONException
     */
    private void parseRetryConfig(SdkStateHolder config, JSONObject object) throws JSONException {
        // optInt gives 0 for a missing or non-numeric times, which yields an empty timeout array.
        // A negative times makes the array allocation throw NegativeArraySizeException, and
        // parseConfig() records that as a failed parse.
        if (object.has(AdsStrTable.ADS_CFG_KEY_NAME_retry_times)) {
            JSONObject retryObject = object.optJSONObject(AdsStrTable.ADS_CFG_KEY_NAME_retry_times);
            if (retryObject != null) {
                int retryTime = retryObject.optInt(AdsStrTable.ADS_CFG_KEY_NAME_times);
                //设置重试次数
                config.setRetryTimes(retryTime);
                if (retryObject.has(AdsStrTable.ADS_CFG_KEY_NAME_limit)) {

                    JSONArray limitArray = retryObject.optJSONArray(AdsStrTable.ADS_CFG_KEY_NAME_limit);
                    if (limitArray != null) {
                        // Sized by times, not by the limit length. Entries missing from a shorter
                        // limit array count as 15 s, and extra entries are ignored.
                        long[] longLimitArray = new long[retryTime];//long数组
                        // Limits are seconds, raised to at least 15 and converted to ms; for
                        // example, times 3 with limit [10, 20] gives [15000, 20000, 15000].
                        for (int i = 0; i < retryTime; i++) {
                            if (limitArray.optInt(i) < 15) {
                                longLimitArray[i] = 15 * 1000;
                            } else {
                                // getInt is reached only when optInt returned at least 15, so the
                                // element exists and is numeric.
                                longLimitArray[i] = limitArray.getInt(i) * 1000;
                            }
                        }
                        config.setTimeouts(longLimitArray);
                    }
                }
            }
        }
    }

    /**
     * 上报 SDK配置下载OK
     */
    private void reportConfigDownloaded() {
        HashMap<String, String> params = new HashMap<>();
        // Reads retryCount before resetRetry() clears it, so the event tells how many retries the
        // successful fetch needed.
        params.put(AdsStrTable.ADS_CFG_KEY_NAME___count, (retryCount + ""));
        CoreManager.getInstance().tracker().event(AdsStrTable.ADS_CFG_KEY_NAME__NEW_CFG_DLDOK).withParams(params).send();
    }

    /**
     * 初始化广告策略
     */
    private void initAdsStrategies() {
        // Called after MAX init succeeds and by the network receiver after a failed parse. Only
        // rewarded and interstitial configs get strategies here; banner configs are not passed.
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Recorded before any strategy is built, so it is updated even if a build
                    // throws.
                    lastRefreshTime = SystemClock.elapsedRealtime();
                    if (rewardVideoConfigs != null && !rewardVideoConfigs.isEmpty()) {
                        for (RewardVideoConfig rewardConfig : rewardVideoConfigs.values()) {
                            RequestStrategyFactory.initStrategy(rewardConfig, MsSDK.getContext());
                        }
                    }

                    if (interstitialConfigs != null && !interstitialConfigs.isEmpty()) {
                        for (InterstitialConfig interstitialConfig : interstitialConfigs.values()) {
                            RequestStrategyFactory.initStrategy(interstitialConfig, MsSDK.getContext());
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Placed after the try, so MsSDK.sInited becomes true even when building a
                // strategy threw.
                MsSDK.sInited.set(true);
            }
        });
    }

    /**
     * 上报SDK初始化和广告位初始化
     */
    private void reportSdkInit() {

        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long mills = System.currentTimeMillis();
                    // Waits up to about 500 ms, polling every 100 ms, for a cached value under
                    // KeyValidator.cacheKey. The init event is sent afterwards whether or not the
                    // value appeared.
                    boolean adjustIdNull = TextUtils.isEmpty(CoreManager.cache.get(KeyValidator.cacheKey));
                    while (adjustIdNull && (System.currentTimeMillis() - mills) < 500) {
                        adjustIdNull = TextUtils.isEmpty(CoreManager.cache.get(KeyValidator.cacheKey));
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                    }

                    CoreManager.getInstance().tracker().event(AdsStrTable.ADS_CFG_KEY_NAME__NEW_SDK_INIT).send();
                } catch (Throwable e) {
                }
            }
        });
    }

    /**
     * 注册网络监听、上报初始化并请求在线配置
     */
    public void start() {
        // The receiver is registered first so that a fetch skipped while offline can resume on
        // reconnect; the fetch is handed to ThreadUtil.execute, and any exception it throws is
        // swallowed.
        registerNetworkReceiver();
        reportSdkInit();
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    requestConfig();
                } catch (Throwable e) {
                }
            }
        });
    }

    private void requestConfig() {
        // When offline nothing is fetched; the network receiver fetches on reconnect.
        if (NetworkUtil.isNetworkAvailable(MsSDK.getContext())) {
            // Triggers from start(), a retry task and the receiver collapse into one in-flight
            // fetch.
            if (requesting) {
                return;
            }
            reportConfigDownloading();
            requesting = true;
            // A pending retry is cancelled because this fetch replaces it; if this fetch fails,
            // onFailed schedules a new one.
            if (retryTask != null) {
                ThreadUtil.remove(retryTask);
                retryTask = null;
            }
            OnlineConfigFetcher.fetch(new Callback<String>() {
                @Override
                public void onSuccess(String json) {

                    try {

                        requesting = false;
                        loadState = STATE_SUCCESS;

                        // Stores the wall-clock time of this successful download in preferences
                        // before parsing.
                        PrefsUtil.putLong(MsSDK.getContext().getApplicationContext(), AdsStrTable.KEY_CONFIG_LOAD_MILLS, System.currentTimeMillis());
                        // 对解析返回的json
                        parseConfig(json);
                        // Only the MAX platform is initialized. affInfos.get(0) is the first
                        // rewarded entry, else the first interstitial one, else the first banner.
                        String name = MsAdPlatform.MAX.getPlatformName();
                        // If no aff entries were parsed this throws. The catch below then skips
                        // the download report and the retry reset.
                        InitManagerFactory.createManager(name).init(name, MsSDK.getContext(), affInfos.get(0), new AdsInitCallback() {
                            @Override
                            public void onInitSuccess(String adPlatform) {
                                if (SdkStateHolder.getInitializationListener() != null){
                                    SdkStateHolder.getInitializationListener().onInitializationSuccess();
                                }
                                // Strategies are built only after MAX reports success; onInitFail
                                // forwards the message and builds nothing.
                                initAdsStrategies();
                            }

                            @Override
                            public void onInitFail(String affName, String errorMsg) {
                                if (SdkStateHolder.getInitializationListener() != null){
                                    SdkStateHolder.getInitializationListener().onInitializationFail(errorMsg);
                                }
                            }
                        });
                        // Both calls run right after MAX init is started, without waiting for its
                        // callback; the report must come before resetRetry() so that it carries
                        // the retry count.
                        reportConfigDownloaded();
                        resetRetry();
                    } catch (Throwable throwable) {
                        LogUtil.logErrorMessage(throwable.getMessage());
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    try {
                        requesting = false;
                        // Only the failure that starts a retry series is reported, while
                        // retryCount is still 0; later attempts show their count in the
                        // download-started events.
                        if (retryCount == 0) {
                            reportConfigDownloadFailed();
                        }
                        scheduleRetry();
                        // The initialization listener hears about every failed fetch, including
                        // those that will be retried.
                        if (SdkStateHolder.getInitializationListener() != null){
                            SdkStateHolder.getInitializationListener().onInitializationFail(e.getMessage());
                        }
                    } catch (Throwable throwable) {
                        LogUtil.logErrorMessage(throwable.getMessage());
                    }
                }
            });
        } else {
            networkRetryPending = true;
        }
    }

    private void resetRetry() {
        // Restores the starting state, so a later failure gets MAX_RETRY retries again, starting
        // from a 1 s delay.
        retryCount = 0;
        retryDelaySeconds = 1;
    }

    private void reportConfigDownloadFailed() {
        HashMap<String, String> params = new HashMap<>();
        params.put(AdsStrTable.ADS_CFG_KEY_NAME___count, (retryCount + ""));
        CoreManager.getInstance().event(AdsStrTable.ADS_CFG_KEY_NAME__NEW_CFG_DLDNOK).withParams(params).send();
    }

    //上报开始 SDK配置下载
    private void reportConfigDownloading() {
        HashMap<String, String> params = new HashMap<>();
        params.put(AdsStrTable.ADS_CFG_KEY_NAME___count, (retryCount + ""));
        CoreManager.getInstance().tracker().event(AdsStrTable.ADS_CFG_KEY_NAME__NEW_CFG_DLD).withParams(params).send();
    }

    /**
     * 获得视频广告的配置
     *
     * @return
     */
    public RewardVideoConfig getRewardVideoConfig(String placementName) {
        // The key is MsAdType.REWARDVIDEO + "_" + DEFAULT_VIDEO, as built in
        // parseRewardVideoConfig(). Any other name returns null, as does a lookup before a parse
        // has stored the entry.
        return rewardVideoConfigs.get(placementName);
    }

    /**
     * 获得插屏广告的配置
     *
     * @return
     */
    public InterstitialConfig getInterstitialConfig(String placementName) {
        // The key is MsAdType.INTERSTITIAL + "_" + DEFAULT_INTERSTITIAL; any other name returns
        // null.
        return interstitialConfigs.get(placementName);
    }

    /**
     * 获得banner广告的配置
     *
     * @return
     */
    public BannerConfig getBannerConfig(String placementName) {
        // The key is MsAdType.BANNER + "_" + DEFAULT_PLACEMENT; any other name returns null.
        return bannerConfigs.get(placementName);
    }

    /**
     * app是否活跃状态
     *
     * @return
     */
    public boolean isAppActive() {
        return appActive;
    }

    /**
     * 解析奖励视频广告配置
     *
     * @param videoInfo
     * @param affNames
     */
    private void parseRewardVideoConfig(JSONObject videoInfo, List<String> affNames) {
        // Builds one config under the default video placement. A missing or empty affs array still
        // stores a config with ConfigItem's empty list. If an element is not a JSON object, the
        // cast throws and the catch skips the map entry; affInfos is untouched because addAll
        // follows the loop.
        try {
            RewardVideoConfig videoConfig = new RewardVideoConfig();
            JSONArray affArray = videoInfo.optJSONArray(AdsStrTable.ADS_CFG_KEY_NAME_affs);
            videoConfig.setPlacement(AdsStrTable.DEFAULT_VIDEO);
            if (affArray != null && affArray.length() != 0) {
                ArrayList<AffInfo> affInfoList = new ArrayList<>();
                for (int i = 0; i < affArray.length(); i++) {
                    JSONObject affInfo = (JSONObject) affArray.get(i);
                    String affName = affInfo.optString(AdsStrTable.ADS_CFG_KEY_NAME_aff_name);
                    String affKey = affInfo.optString(AdsStrTable.ADS_CFG_KEY_NAME_aff_key);
                    if (affNames != null && !affNames.contains(affName)) {
                        affNames.add(affName);
                    }
                    AffInfo info = new AffInfo(MsAdType.REWARDVIDEO);
                    info.affName = affName;
                    info.affKey = affKey;
                    // appId carries the whole entry as a JSON string, including any fields beyond
                    // name and key.
                    info.appId = affInfo.toString();
                    affInfoList.add(info);
                }
                videoConfig.setAffInfos(affInfoList);
                affInfos.addAll(affInfoList);
            }
            rewardVideoConfigs.put(MsAdType.REWARDVIDEO + "_" + AdsStrTable.DEFAULT_VIDEO, videoConfig);
        } catch (Throwable e) {
            LogUtil.logError("\u89c6\u9891\u5e7f\u544a\u914d\u7f6e\u89e3\u6790\u65f6\u53d1\u73b0\u5f02\u5e38", e);
        }
    }

    /**
     * 解析banner广告配置
     *
     * @param adType
     * @param bannerInfo
     * @param affNames
     */
    private void parseBannerConfig(MsAdType adType, JSONObject bannerInfo, List<String> affNames) {

        // Works like the rewarded parser but under the default banner placement, with the ad type
        // taken from the caller.
        try {
            BannerConfig bannerConfig = new BannerConfig();
            JSONArray affArray = bannerInfo.optJSONArray(AdsStrTable.ADS_CFG_KEY_NAME_affs);

            bannerConfig.setPlacement(AdsStrTable.DEFAULT_PLACEMENT);
            // Banner entries go into affInfos too, so a banner-only config still initializes MAX.
            if (affArray != null && affArray.length() != 0) {
                ArrayList<AffInfo> affInfoList =
                        new ArrayList<>(affArray.length());
                for (int i = 0; i < affArray.length(); i++) {
                    JSONObject affInfo = (JSONObject) affArray.get(i);
                    String affName = affInfo.optString(AdsStrTable.ADS_CFG_KEY_NAME_aff_name);
                    String affKey = affInfo.optString(AdsStrTable.ADS_CFG_KEY_NAME_aff_key);
                    if (affNames != null && !affNames.contains(affName)) {
                        affNames.add(affName);
                    }
                    AffInfo info = new AffInfo(adType);
                    info.affName = affName;
                    info.affKey = affKey;
                    info.appId = affInfo.toString();
                    affInfoList.add(info);
                }
                bannerConfig.setAffInfos(affInfoList);
                affInfos.addAll(affInfoList);
            }
            bannerConfigs.put(MsAdType.BANNER + "_" + AdsStrTable.DEFAULT_PLACEMENT, bannerConfig);
            // The listeners are copied and the list cleared before notifying, so each registered
            // listener is called once and then dropped. This happens only after the banner config
            // is stored.
            if (bannerLoadListeners != null && !bannerLoadListeners.isEmpty()) {
                ArrayList<BannerConfigLoadListener> listeners
                        = new ArrayList<>(bannerLoadListeners);
                bannerLoadListeners.clear();
                for (BannerConfigLoadListener configLoadListener : listeners) {
                    configLoadListener.onConfigLoaded();
                }
            }

        } catch (Throwable e) {
            LogUtil.logError("banner\u5e7f\u544a\u914d\u7f6e\u89e3\u6790\u65f6\u53d1\u73b0\u5f02\u5e38", e);
        }

    }

    private void setAppActive(long logLevel) {
        appActive = logLevel > 0;
    }

    /**
     * remove network listener
     *
     * @param networkListener
     */
    public void removeNetworkListener(INetworkListener networkListener) {
        // Uses the same lock that the receiver holds while taking its snapshot.
        synchronized (networkListeners) {
            networkListeners.remove(networkListener);
        }
    }

    /**
     * 解析插屏广告配置
     *
     * @param interstitialInfo
     * @param affNames
     */
    private void parseInterstitialConfig(JSONObject interstitialInfo, List<String> affNames) {

        try {
            InterstitialConfig interstitialConfig =
                    new InterstitialConfig();
            interstitialConfig.setPlacement(AdsStrTable.DEFAULT_INTERSTITIAL);
            JSONArray affArray = interstitialInfo.optJSONArray(AdsStrTable.ADS_CFG_KEY_NAME_affs);
            if (affArray != null && affArray.length() != 0) {
                ArrayList<AffInfo> affInfoList = new ArrayList<>(affArray.length());
                for (int i = 0; i < affArray.length(); i++) {
                    JSONObject affInfo = (JSONObject) affArray.get(i);
                    String affName = affInfo.optString(AdsStrTable.ADS_CFG_KEY_NAME_aff_name);
                    String affKey = affInfo.optString(AdsStrTable.ADS_CFG_KEY_NAME_aff_key);
                    if (affNames != null && !affNames.contains(affName)) {
                        affNames.add(affName);
                    }
                    AffInfo info = new AffInfo(MsAdType.INTERSTITIAL);
                    info.affName = affName;
                    info.affKey = affKey;
                    info.appId = affInfo.toString();
                    affInfoList.add(info);
                }
                interstitialConfig.setAffInfos(affInfoList);
                affInfos.addAll(affInfoList);
            }

            interstitialConfigs.put(MsAdType.INTERSTITIAL + "_" + AdsStrTable.DEFAULT_INTERSTITIAL, interstitialConfig);
        } catch (Throwable e) {
            LogUtil.logError("\u63d2\u5c4f\u5e7f\u544a\u914d\u7f6e\u89e3\u6790\u65f6\u53d1\u73b0\u5f02\u5e38", e);
        }

    }

    /*
     * used for app status flag.
     */
    private static final int FOREGROUND = 0x01;
    /**
     * Bit flags: FOREGROUND is 1 and BACKGROUND is 2, so after at least one resume and one pause
     * appStatusFlags is 3 until clearAppStatus().
     */
    private static final int BACKGROUND = 0x02;
    private int appStatusFlags;

    /**
     * Clears the recorded foreground/background flags.
     */
    public void clearAppStatus() {
        appStatusFlags = 0;
    }

    public void addNetworkListener(INetworkListener networkListener) {
        synchronized (networkListeners) {
            // contains() compares with equals(), so the same listener is never added twice.
            if (!networkListeners.contains(networkListener)) {
                networkListeners.add(networkListener);
            }
        }
    }


    /**
     * app状态改变会回调
     *
     * @param resume
     */
    public void onAppStatusChanged(boolean resume) {
        if (resume) {
            // On resume, AdLoadManager's current placement is cleared before the listener hears
            // about it.
            AdLoadManager.getInstance().setCurrentPlacement(null);
        }
        int active = resume ? FOREGROUND : BACKGROUND;
        if ((appStatusFlags & active) == 0) {
            appStatusFlags |= active;
        }
        if (appStatusListener != null) {
            appStatusListener.onAppStatusChange(resume);
        }
        // Timeout checking is switched on when resuming and off when going to the background.
        AdLoadManager.getInstance().setTimeoutChecking(resume);
    }

    public void setAppStatusListener(AppStatusListener appStatusListener) {
        this.appStatusListener = appStatusListener;
    }
}
