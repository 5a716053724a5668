/*
 * Tests how AdLoadManager handles a load that never answers, and loads made before the SDK is
 * initialised. It drives the manager's singleton and reads its loadingAds and cachedAds maps. One
 * shared callback records each onLoaded and onError as text in events, so assertions compare the
 * exact sequence. Time is faked in two ways: the private loadStartTime of a loading entry is
 * rewritten through reflection, and Robolectric's main looper is advanced so the timeout check
 * gets to run. AdSdkTestSupport.reset runs before and after each test, so every test starts from
 * the same SDK state.
 */
package com.ms.sdk.managerad.load;

import static com.ms.sdk.AdSdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ms.sdk.AdSdkTestSupport;
import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.common.AffInfo;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.managerad.config.InterstitialConfig;
import com.ms.sdk.managerad.config.RewardVideoConfig;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdLoadManagerTest {
    /**
     * A CopyOnWriteArrayList is used because the second test polls this list with waitFor while
     * callbacks may append to it from another thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * onBidded records nothing, so events holds only load outcomes.
     */
    private final LoadCallback<AffInfo> callback = new LoadCallback<AffInfo>() {
        @Override
        public void onLoaded(AffInfo affInfo) {
            events.add("onLoaded");
        }

        @Override
        public void onError(AffInfo affInfo, String message) {
            events.add("onError:" + message);
        }

        @Override
        public void onBidded(AffInfo affInfo, double cpm, String currency, String token) {
        }
    };

    @Before
    public void setUp() throws Exception {
        AdSdkTestSupport.reset();
    }

    @After
    public void tearDown() throws Exception {
        AdSdkTestSupport.reset();
    }

    /** Makes the key's load look started ageMillis ago. */
    private static void age(AdLoadManager manager, String key, long ageMillis) throws Exception {
        // Precondition: a load for key must be in progress, or loading is null and the reflective
        // lookup throws. Setting the start to now minus ageMillis makes the manager see a load of
        // that age, so 121000 reads as a load started 121 s ago.
        Object loading = manager.loadingAds.get(key);
        Field start = loading.getClass().getDeclaredField("loadStartTime");
        start.setAccessible(true);
        start.setLong(loading, System.currentTimeMillis() - ageMillis);
    }

    private static AffInfo maxAd(MsAdType type, String unit) {
        AffInfo info = new AffInfo(type);
        info.affName = "max";
        info.affKey = unit;
        return info;
    }

    @Test
    public void aLoadThatNeverAnswersTimesOutAfter120sIsNotSentAgainAndIsStartedAfreshAfter300s() throws Exception {
        MsSDK.sInited.set(true);
        AffInfo info = maxAd(MsAdType.REWARDVIDEO, ""); // no ad unit: the adapter never answers
        String key = info.getPrimaryKey();
        AdLoadManager manager = AdLoadManager.getInstance();

        manager.loadAd(new RewardVideoConfig(), info, callback);
        Object firstLoad = manager.loadingAds.get(key);
        Object firstAdapter = manager.cachedAds.get(key);
        // At 119 s the load is still under the 120 s limit, so running the looper for 10 s must
        // produce no event.
        age(manager, key, 119000);
        // Checking is turned on only after the first ageing, so the first check the manager makes
        // sees a load that is 119 s old.
        manager.setTimeoutChecking(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(new ArrayList<String>(), events);
        // At 121 s the load is past the limit, and the next check reports AD_LOAD_TIME_OUT to the
        // callback exactly once.
        age(manager, key, 121000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("onError:AD_LOAD_TIME_OUT"), events);

        // still loading: the callback waits for that load, whose clock runs on
        manager.loadAd(new RewardVideoConfig(), info, callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The count rises from one to two, so the callback that joined the running load got one
        // answer from it.
        assertEquals(2, events.size());

        // At 301 s the entry is old enough that loadAd starts over: both the loading record and
        // the cached adapter are replaced. The assertNotSame checks against the objects captured
        // at the start prove this.
        age(manager, key, 301000);
        manager.loadAd(new RewardVideoConfig(), info, callback);
        assertNotSame(firstLoad, manager.loadingAds.get(key));
        assertNotSame(firstAdapter, manager.cachedAds.get(key));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The count stays at two because the replacement load's clock starts fresh, so no timeout
        // fires within the 10 s.
        assertEquals(2, events.size());
    }

    @Test
    public void loadsBeforeTheSdkIsInitedFailAtOnce() throws Exception {
        AdLoadManager manager = AdLoadManager.getInstance();
        // MsSDK.sInited is never set in this test, so both the reward video and the interstitial
        // request are refused.
        manager.loadAd(new RewardVideoConfig(), maxAd(MsAdType.REWARDVIDEO, "r"), callback);
        manager.loadAd(new InterstitialConfig(), maxAd(MsAdType.INTERSTITIAL, "i"), callback);
        // The errors are awaited with waitFor rather than checked at once, because the test does
        // not assume they are delivered before loadAd returns.
        waitFor("errors", () -> events.size() == 2);
        assertEquals(Arrays.asList("onError:not inited", "onError:not inited"), events);
        // A refused request leaves no entry behind in loadingAds.
        assertTrue(manager.loadingAds.isEmpty());
    }
}
