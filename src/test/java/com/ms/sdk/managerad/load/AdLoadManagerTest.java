package com.ms.sdk.managerad.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ms.sdk.AdSdkTestSupport;
import com.ms.sdk.adapter.common.AffInfo;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.managerad.config.RewardVideoConfig;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdLoadManagerTest {
    @After
    public void tearDown() throws Exception {
        AdSdkTestSupport.reset();
    }

    /** Makes the key's load look started ageMillis ago. */
    private static void age(AdLoadManager manager, String key, long ageMillis) throws Exception {
        Object loading = manager.loadingAds.get(key);
        Field start = loading.getClass().getDeclaredField("loadStartTime");
        start.setAccessible(true);
        start.setLong(loading, System.currentTimeMillis() - ageMillis);
    }

    @Test
    public void aLoadThatNeverAnswersTimesOutAfter120sAndIsStartedAfreshAfter300s() throws Exception {
        AdSdkTestSupport.reset();
        final List<String> events = new ArrayList<>();
        LoadCallback<AffInfo> callback = new LoadCallback<AffInfo>() {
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
        AffInfo info = new AffInfo(MsAdType.REWARDVIDEO);
        info.affName = "max";
        info.affKey = "unit";
        String key = info.getPrimaryKey();
        AdLoadManager manager = AdLoadManager.getInstance();

        manager.loadAd(new RewardVideoConfig(), info, callback); // SDK not inited: the adapter never answers
        Object firstLoad = manager.loadingAds.get(key);
        age(manager, key, 119000);
        manager.setTimeoutChecking(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(new ArrayList<String>(), events);
        age(manager, key, 121000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("onError:AD_LOAD_TIME_OUT"), events);

        age(manager, key, 301000);
        manager.loadAd(new RewardVideoConfig(), info, callback);
        assertNotSame(firstLoad, manager.loadingAds.get(key));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, events.size());
    }
}
