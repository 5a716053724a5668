/*
 * End-to-end tests of the ad SDK under Robolectric against a local config server. They cover init,
 * its failure, retry and reconnect paths, privacy statuses reaching MAX, lifecycle dispatch to
 * listeners, and rewarded and interstitial load, show and close flows. Each test is bracketed by
 * AdSdkTestSupport.reset, because the SDK's singletons outlive a test. tearDown stops whichever
 * server a test started. Background work is awaited with waitFor, which steps the main looper.
 * Listener calls are captured into events through dynamic proxies, and init outcomes into results.
 */
package com.ms.sdk;

import static com.ms.sdk.AdSdkTestSupport.recorder;
import static com.ms.sdk.AdSdkTestSupport.waitFor;
import static com.ms.sdk.privacy.PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusAccepted;
import static com.ms.sdk.privacy.PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.ms.sdk.adapter.BaseAdAdapter;
import com.ms.sdk.adapter.common.AffInfo;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.interstitial.impl.MaxInterstitialAdapter;
import com.ms.sdk.adapter.max.rewardvideo.MaxRewardVideoAdapter;
import com.ms.sdk.adapter.networkInit.AdsInitCallback;
import com.ms.sdk.adapter.networkInit.MaxInitManager;
import com.ms.sdk.lifecycle.IMsSDKLifecycleListener;
import com.ms.sdk.managerad.config.OnlineConfig;
import com.ms.sdk.managerad.load.AdLoadManager;
import com.ms.sdk.privacy.PrivacyManager.AccessPrivacyNameEnum;
import com.ms.sdk.receiver.MssdkReceiver;
import com.ms.sdk.state.holder.SdkStateHolder;
import com.ms.sdk.wrapper.interstitial.InterstitialWrapper;
import com.ms.sdk.wrapper.interstitial.MsInterstitialAdListener;
import com.ms.sdk.wrapper.interstitial.MsInterstitialLoadCallback;
import com.ms.sdk.wrapper.video.MsRewardVideoAdListener;
import com.ms.sdk.wrapper.video.MsRewardVideoLoadCallback;

import standin.adsdk.OnlineConfigServer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import android.os.Looper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MsSDKTest {
    /**
     * Copy-on-write lists let SDK callbacks append while the test thread reads them in waitFor
     * conditions.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;
    /**
     * This stays null unless the test started a server, which is why tearDown checks it.
     */
    private OnlineConfigServer server;

    @Before
    public void setUp() throws Exception {
        AdSdkTestSupport.reset();
        // setup() drives the activity through create, start and resume, so the SDK gets a live
        // activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop();
        AdSdkTestSupport.reset();
    }

    private void initWithLocalServer() throws Exception {
        server = AdSdkTestSupport.startServer();
        MsSDK.init(activity, recorder(results));
        // Both the inited flag and the success callback must hold before the test goes on.
        waitFor("init", () -> MsSDK.isSdkInited() && results.contains("success"));
    }

    /** Any listener interface whose calls are recorded as "method" or "method:arg". */
    private <T> T recording(Class<T> type) {
        // The handler records the method name and the first argument only, and returns null. It
        // therefore suits interfaces whose methods return void, since a primitive return would
        // fail on null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // For example, onLoadFailed("il_main") is recorded as "onLoadFailed:il_main", and a
            // call without arguments is recorded as its bare name.
            events.add(method.getName() + (args == null ? "" : ":" + args[0]));
            return null;
        }));
    }

    /** Takes the network away, and returns what reconnect gives back. */
    private NetworkInfo goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is what the SDK's connectivity check sees as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        return online;
    }

    /** The network comes back: connectivity is broadcast. */
    private void reconnect(NetworkInfo online) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online);
        // The broadcast is what prompts the SDK to fetch again. Restoring the network info alone
        // does not trigger a request in these tests.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The network loses the ad it loaded for the adapter's field, so showing it fails to display. */
    private static void loseLoadedAd(Class<?> adapterType, String adField) throws Exception {
        // For each loaded adapter of the given type, this reaches the network ad object held in
        // adField. It then nulls "loadedAd", which is declared on that object's superclass, hence
        // getSuperclass.
        for (BaseAdAdapter adapter : AdLoadManager.getInstance().getLoadedAds().values()) {
            if (adapterType.isInstance(adapter)) {
                Field field = adapterType.getDeclaredField(adField);
                field.setAccessible(true);
                Object ad = field.get(adapter);
                Field loaded = ad.getClass().getSuperclass().getDeclaredField("loadedAd");
                loaded.setAccessible(true);
                loaded.set(ad, null);
            }
        }
    }

    @Test
    public void initFetchesTheConfigAndAppliesPrivacyToMax() throws Exception {
        // Statuses can be set and read back before init. They are applied to MAX once init runs.
        MsSDK.setAccessPrivacyInfoStatus(activity, AccessPrivacyNameEnum.GDPR, AccessPrivacyInfoStatusAccepted);
        MsSDK.setAccessPrivacyInfoStatus(activity, AccessPrivacyNameEnum.CCPA, AccessPrivacyInfoStatusDenied);
        MsSDK.setAccessPrivacyInfoStatus(activity, AccessPrivacyNameEnum.COPPA, AccessPrivacyInfoStatusDenied);
        assertEquals(AccessPrivacyInfoStatusAccepted, MsSDK.getAccessPrivacyInfoStatus(activity, AccessPrivacyNameEnum.GDPR));
        assertEquals(AccessPrivacyInfoStatusDenied, MsSDK.getAccessPrivacyInfoStatus(activity, AccessPrivacyNameEnum.COPPA));

        initWithLocalServer();

        assertEquals(Arrays.asList("success"), results);
        // The message is the whole request, so a mismatch shows what was sent. The pkg parameter
        // must come first.
        assertTrue(server.requests.get(0), server.requests.get(0).startsWith("pkg=com.quaviro.crown.android_3001&"));
        // The mapping is traced as follows: GDPR accepted gives consent true, CCPA denied gives
        // do-not-sell true, and COPPA denied gives the age restriction true.
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        assertTrue(AppLovinPrivacySettings.isDoNotSell(activity));
        assertTrue(AppLovinPrivacySettings.isAgeRestrictedUser(activity));
        // placements under MsAdType + "_" + default placement; retry_times: limits under 15 s count as 15 s
        OnlineConfig config = OnlineConfig.getInstance();
        assertEquals("local-rewarded-unit", config.getRewardVideoConfig("REWARDVIDEO_default_video").getAffInfos().get(0).affKey);
        assertEquals("max", config.getInterstitialConfig("INTERSTITIAL_default_interstitial").getAffInfos().get(0).affName);
        assertEquals(1, config.getBannerConfig("BANNER_default_placement").getAffInfos().size());
        SdkStateHolder state = SdkStateHolder.getInstance();
        assertEquals(3, state.getRetryTimes());
        assertEquals(15000, state.getTimeout(0));
        assertEquals(60000, state.getTimeout(7));
        // Logging is switched on by the served config.
        assertTrue(MsSDK.isLogOpened());

        // a change after init reaches MAX too
        MsSDK.setAccessPrivacyInfoStatus(activity, AccessPrivacyNameEnum.GDPR, AccessPrivacyInfoStatusDenied);
        MsSDK.setAccessPrivacyInfoStatus(activity, AccessPrivacyNameEnum.CCPA, AccessPrivacyInfoStatusAccepted);
        MsSDK.setAccessPrivacyInfoStatus(activity, AccessPrivacyNameEnum.COPPA, AccessPrivacyInfoStatusAccepted);
        assertEquals(AccessPrivacyInfoStatusDenied, MsSDK.getAccessPrivacyInfoStatus(activity, AccessPrivacyNameEnum.GDPR));
        // Each status is flipped after init, and each MAX setting flips with it. This shows later
        // changes are applied immediately, not only at init.
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
        assertFalse(AppLovinPrivacySettings.isDoNotSell(activity));
        assertFalse(AppLovinPrivacySettings.isAgeRestrictedUser(activity));
    }

    @Test
    public void aRefusedConfigFailsInitAndIsFetchedAgainASecondLater() throws Exception {
        // The empty JSON config makes the server refuse. The SDK reports the 403 to the listener.
        server = new OnlineConfigServer("{}");
        System.setProperty("mssdk.init.url", server.url());
        MsSDK.init(activity, recorder(results));
        waitFor("failure", () -> !results.isEmpty());
        assertEquals("fail:app key wrong code: 403 status :403", results.get(0));
        // There is one request per attempt. The automatic retry brings the count to two and still
        // leaves the SDK uninited.
        assertEquals(1, server.requests.size());
        waitFor("retry", () -> results.size() == 2);
        assertEquals(2, server.requests.size());
        assertFalse(MsSDK.isSdkInited());

        NetworkInfo online = goOffline(); // when the next retry comes, 4 s later
        // Five seconds of looper time passes the next retry while offline, yet no request reaches
        // the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, server.requests.size());
        reconnect(online);
        // Reconnecting alone brings the third request.
        waitFor("fetch on reconnect", () -> server.requests.size() == 3);
    }

    @Test
    public void anAppStartedOfflineFetchesItsConfigWhenTheNetworkComesBack() throws Exception {
        server = AdSdkTestSupport.startServer();
        NetworkInfo online = goOffline();
        MsSDK.init(activity, recorder(results));
        Thread.sleep(300); // the offline fetch attempt runs on a worker
        reconnect(online);
        waitFor("init", () -> MsSDK.isSdkInited() && results.contains("success"));
        // The listener hears both outcomes, in order: the offline failure, then the success after
        // reconnect.
        assertEquals(Arrays.asList("fail:no network", "success"), results);
    }

    @Test
    public void anApplicationContextAndABannerOnlyConfigStillInitMax() throws Exception {
        // The config holds only a banner placement, and init gets the application context rather
        // than the activity. Init must still succeed.
        server = new OnlineConfigServer("{\"com.quaviro.crown.android\": {\"ads_config\": {\"banner\": "
                + "{\"affs\": [{\"aff_name\": \"max\", \"aff_key\": \"local-banner-unit\"}]}}}}");
        System.setProperty("mssdk.init.url", server.url());
        MsSDK.init(activity.getApplicationContext(), recorder(results));
        waitFor("init", () -> MsSDK.isSdkInited() && results.contains("success"));
    }

    @Test
    public void maxInitThatFailedIsTriedAgainOnTheNextInit() throws Exception {
        // MAX init works from the remembered activity.
        MsSDK.rememberActivity(activity);
        Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        // The manifest's SDK key is kept here so it can be restored. Removing it makes the first
        // MAX init fail.
        String sdkKey = metaData.getString("applovin.sdk.key");
        metaData.remove("applovin.sdk.key");
        AffInfo info = new AffInfo(MsAdType.REWARDVIDEO);
        info.affKey = "local-rewarded-unit";
        AdsInitCallback callback = recording(AdsInitCallback.class);
        MaxInitManager.getInstance().init("max", activity, info, callback);
        waitFor("failure", () -> !events.isEmpty());
        metaData.putString("applovin.sdk.key", sdkKey);
        // With the key back, the same manager inits again. A failed init is not remembered as
        // done.
        MaxInitManager.getInstance().init("max", activity, info, callback);
        waitFor("success", () -> events.size() == 2);
        // Each callback carries the network name it was given.
        assertEquals(Arrays.asList("onInitFail:max", "onInitSuccess:max"), events);
    }

    @Test
    public void withoutNetworkInitFailsAndLifecycleListenersStillRunInOrderUntilConsentIsRevoked() throws Exception {
        // Before init, the listener list is null, and this call must pass without effect.
        MsSDK.onResume(activity); // before init: nothing to run
        goOffline();
        MsSDK.init(activity, recorder(results));
        // Offline init reports failure before it returns, so there is no waitFor here.
        assertEquals(Arrays.asList("fail:no network"), results);

        assertTrue(SdkLifecycleDispatcher.lifecycleListeners.isEmpty()); // no IronSource here
        for (final String name : new String[]{"a", "b"}) {
            // The two recording listeners are added in order a then b, and dispatch must keep that
            // order.
            SdkLifecycleDispatcher.lifecycleListeners.add((IMsSDKLifecycleListener) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[]{IMsSDKLifecycleListener.class},
                    (proxy, method, args) -> events.add(name + ":" + method.getName())));
        }
        MsSDK.onResume(activity);
        MsSDK.onPause(activity);
        // Once GDPR is denied, onStop reaches neither listener, so events end with the pauses.
        MsSDK.setAccessPrivacyInfoStatus(activity, AccessPrivacyNameEnum.GDPR, AccessPrivacyInfoStatusDenied);
        MsSDK.onStop(activity);
        assertEquals(Arrays.asList("a:onResume", "b:onResume", "a:onPause", "b:onPause"), events);
    }

    @Test
    public void rewardedVideoLoadsThenShowsRewardsAndClosesAndRefusesARepeatedClick() throws Exception {
        initWithLocalServer();
        // The rewarded ad is a singleton, which reset clears between tests.
        MsRewardVideoAd ad = MsRewardVideoAd.getInstance(activity);
        ad.setVideoAdListener(recording(MsRewardVideoAdListener.class));
        ad.setLoadCallback(recording(MsRewardVideoLoadCallback.class));
        // After init, setting the load callback leads to one load success and nothing else.
        waitFor("load", () -> !events.isEmpty());
        assertEquals(Arrays.asList("onLoadSuccessed"), events);
        assertTrue(ad.isReady());

        events.clear();
        // Three back-to-back calls yield exactly one display and one refusal as a continuous
        // click. The refusal is recorded ahead of the display.
        ad.show("");
        ad.show("level_end");
        ad.show("level_end");
        waitFor("close", () -> events.contains("onVideoAdClosed"));
        assertEquals(Arrays.asList("onVideoAdShowFailed:Click to play continuously, ignore clicks",
                "onVideoAdDisplayed", "onVideoAdClicked", "onVideoAdReward", "onVideoAdClosed"), events);
        // The flag shows the reward callback fired for this show.
        assertTrue(ad.isRewardCallback());
        assertFalse(ad.isReady()); // the shown ad is gone until the next one loads
        waitFor("next ad", ad::isReady);

        events.clear();
        // The network ad is nulled after load, so the next show reaches the network with nothing
        // to display.
        loseLoadedAd(MaxRewardVideoAdapter.class, "rewardedAd");
        ad.show("level_end");
        waitFor("failure", () -> !events.isEmpty());
        // The failure is reported once, with the network's code in the message.
        assertEquals(Arrays.asList("onVideoAdShowFailed:show failed with code: -24"), events);
        // A failed show still leads to a new ad loading.
        waitFor("the ad after", ad::isReady);
    }

    @Test
    public void interstitialFailsToLoadBeforeInitThenLoadsShowsClosesAndDropsAShowWithin2500Ms() throws Exception {
        // This wrapper is created before init.
        InterstitialWrapper ad = new InterstitialWrapper(activity, "il_main");
        ad.setInterstitialAdListener(recording(MsInterstitialAdListener.class));
        ad.setLoadCallback(recording(MsInterstitialLoadCallback.class));
        // Within 3 s of looper time, the load fails and reports the placement name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(Arrays.asList("onLoadFailed:il_main"), events);

        initWithLocalServer();
        events.clear();
        // A fresh callback is set after init. The same wrapper then reports a successful load for
        // its placement.
        ad.setLoadCallback(recording(MsInterstitialLoadCallback.class));
        waitFor("load", () -> !events.isEmpty());
        assertEquals(Arrays.asList("onLoadSuccessed:il_main"), events);
        assertTrue(ad.isReady());

        events.clear();
        ad.show();
        waitFor("close", () -> events.contains("onClosed"));
        // This show comes straight after the close. The 2000 ms of looper time that follows stays
        // inside the 2500 ms window, so no second display appears.
        ad.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(Arrays.asList("onDisplayed", "onClicked", "onClosed"), events);

        // The new placement becomes ready with no load callback set.
        InterstitialWrapper next = new InterstitialWrapper(activity, "il_next");
        next.setInterstitialAdListener(recording(MsInterstitialAdListener.class));
        waitFor("next ad", next::isReady);
        events.clear();
        // This is the same lost-ad path as the rewarded test, checked through the interstitial
        // listener.
        loseLoadedAd(MaxInterstitialAdapter.class, "interstitialAd");
        next.show();
        waitFor("failure", () -> !events.isEmpty());
        assertEquals(Arrays.asList("onShowFailed:show failed with code: -24"), events);
    }

    @Test
    public void receiverOpensTheMediationDebuggerOnlyOnceTheSdkHoldsAContext() {
        MssdkReceiver receiver = new MssdkReceiver();
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent());
        // The application context alone is not enough: without a remembered activity, the receiver
        // only shows its first toast.
        assertEquals("还没有初始化mssdk", ShadowToast.getTextOfLatestToast());
        MsSDK.rememberActivity(activity);
        // The same application context now opens the MAX mediation debugger, because the SDK holds
        // an activity.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("MAX mediation debugger"));
    }
}
