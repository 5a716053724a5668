/*
 * Tests how MsGameBannerAd picks between banner adapters by the index passed to showAdView: a
 * lower index replaces the shown adapter in the container's single slot, and a higher index
 * arriving while a lower one is shown has its view destroyed. The SDK is first initialised against
 * a local config server, and the server is stopped before any banner work. EventReporter.EVENTS is
 * cleared and then checked for the show report carrying the placement.
 */
package com.ms.sdk.wrapper.banner;

import static com.ms.sdk.AdSdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.ms.sdk.AdSdkTestSupport;
import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.banner.MsBannerLoadCallback;
import com.ms.sdk.adapter.banner.core.MaxBannerAdapter;
import com.ms.sdk.adapter.common.AffInfo;
import com.ms.sdk.adapter.common.MsAdType;

import com.openup.common.util.core.EventReporter;

import standin.adsdk.OnlineConfigServer;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MsBannerAdTest {
    @After
    public void tearDown() throws Exception {
        AdSdkTestSupport.reset();
    }

    /**
     * Builds a MaxBannerAdapter for the given unit and calls load with a callback that ignores the
     * outcome, so the adapter holds a view that showAdView can place.
     */
    private static MaxBannerAdapter requestedAdapter(String unit) {
        AffInfo info = new AffInfo(MsAdType.BANNER);
        info.affKey = unit;
        MaxBannerAdapter adapter = new MaxBannerAdapter();
        adapter.setAffInfo(info);
        adapter.load(new MsBannerLoadCallback() {
            @Override
            public void onLoaded(String revenue) {
            }

            @Override
            public void onError(String message) {
            }
        });
        return adapter;
    }

    @Test
    public void aHigherPriorityNetworkReplacesTheShownOneALowerOneIsDestroyedAndShowsReportThePlacement() throws Exception {
        AdSdkTestSupport.reset();
        OnlineConfigServer server = AdSdkTestSupport.startServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MsSDK.init(activity, AdSdkTestSupport.recorder(new ArrayList<>()));
        waitFor("init", MsSDK::isSdkInited);
        // The server is stopped once init completes, so the banner steps run without it.
        server.stop();

        // Cleared here so that only events from the showing steps are checked.
        EventReporter.EVENTS.clear();
        MsGameBannerAd banner = new MsGameBannerAd(activity, "b");
        ViewGroup container = (ViewGroup) banner.getBannerView();
        MaxBannerAdapter first = requestedAdapter("u0");
        MaxBannerAdapter second = requestedAdapter("u1");
        // Nothing is shown yet, so the index-1 adapter takes the slot.
        banner.showAdView(1, second);
        assertSame(second.getView(), container.getChildAt(0));
        // Index 0 is lower than the shown index 1, so first replaces second as child 0.
        banner.showAdView(0, first);
        assertSame(first.getView(), container.getChildAt(0));
        MaxBannerAdapter lower = requestedAdapter("u1");
        // This is a new adapter for the same unit as second. Its index 1 loses to the shown index
        // 0, so its view is destroyed, getView returns null and the container keeps one child.
        banner.showAdView(1, lower);
        assertSame(first.getView(), container.getChildAt(0));
        assertEquals(1, container.getChildCount());
        assertNull(lower.getView());
        // The looper runs for 3 s before the report is checked. The assertion message prints every
        // recorded event if it fails, and both id fields carry the placement "b".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(EventReporter.EVENTS.toString(), EventReporter.EVENTS.contains("_NEW_BRA_SHOW {__ad_id=b, __cp_ad_id=b}"));
    }
}
