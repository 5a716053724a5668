/*
 * Tests the static MsPolyProxy entry points by reading back what the proxy sends through
 * UnityPlayer.MESSAGES. Each test resets the SDK, clears the recorded messages, starts a local
 * OnlineConfigServer from AdSdkTestSupport and builds a UnityPlayerActivity, and tearDown stops
 * the server. The ad tests call initSdk first, and their message counts include the init message.
 * received decodes each recorded line into "function:parameter", so assertions can compare the
 * order of events.
 */
package com.ms.sdk.unity;

import static com.ms.sdk.AdSdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ms.sdk.AdSdkTestSupport;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import standin.adsdk.OnlineConfigServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Plays Unity's C# side: static calls on MsPolyProxy, answers read from UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
public class MsPolyProxyTest {
    /**
     * The banner test looks for the banner in this activity's content view.
     */
    private UnityPlayerActivity activity;
    private OnlineConfigServer server;

    @Before
    public void setUp() throws Exception {
        AdSdkTestSupport.reset();
        UnityPlayer.MESSAGES.clear();
        server = AdSdkTestSupport.startServer();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        AdSdkTestSupport.reset();
    }

    /** Each message Unity got, as "function:parameter" (init: "MS_Init_Complete:" + message). */
    private static List<String> received() throws Exception {
        List<String> list = new ArrayList<>();
        for (String line : UnityPlayer.MESSAGES) {
            // A limit of 3 keeps the JSON payload whole in parts[2] even if it contains '|'. The
            // first two parts must be the object and method names passed to initSDK.
            String[] parts = line.split("\\|", 3);
            assertEquals("Ads|OnAdsEvent", parts[0] + "|" + parts[1]);
            JSONObject json = new JSONObject(parts[2]);
            String function = json.getString("callbackMessageKeyFunctionName");
            // Functions starting with MS_ carry their text under callbackMessageKeyMessage and the
            // rest under callbackMessageKeyParameter. optString yields an empty string for a
            // missing key, which is why "reward_didloadsuccess:" ends in nothing.
            list.add(function + ":" + json.optString(function.startsWith("MS_") ? "callbackMessageKeyMessage" : "callbackMessageKeyParameter"));
        }
        return list;
    }

    private void initSdk() throws Exception {
        // initSDK returns a fixed string at once, but the init result reaches the engine side
        // later as a message, hence the wait for the first message.
        assertEquals("---- unity ini MsSDK Susscess-----", MsPolyProxy.initSDK("Ads", "OnAdsEvent"));
        waitFor("init", () -> !UnityPlayer.MESSAGES.isEmpty());
    }

    @Test
    public void initAndRewardedVideoMessagesWaitWhileTheAppHasNoFocus() throws Exception {
        initSdk();
        MsPolyProxy.setRewardVideoLoadCallback();
        // Two messages means the init message plus the reward load success.
        waitFor("load", () -> UnityPlayer.MESSAGES.size() == 2);
        assertTrue(MsPolyProxy.isRewardReady());

        // Without focus, delivery stops after reward_willopen: after 3 s of looper time only three
        // messages exist.
        MsPolyProxy.onApplicationFocus(false);
        MsPolyProxy.showRewardVideo("p1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("MS_Init_Complete:success", "reward_didloadsuccess:", "reward_willopen:p1"), received());
        // Regaining focus releases the held messages in their original order, which brings the
        // total to seven.
        MsPolyProxy.onApplicationFocus(true);
        waitFor("close", () -> UnityPlayer.MESSAGES.size() == 7);
        assertEquals(Arrays.asList("reward_didopen:p1", "reward_didclick:p1", "reward_didgivien:p1", "reward_didclose:p1"),
                received().subList(3, 7));
    }

    @Test
    public void initReachesUnityAlsoWhenTheActivityIsAlreadyHeld() throws Exception {
        // The activity is handed to the proxy before init, and the init message must still arrive.
        MsPolyProxy.setActivity(activity);
        initSdk();
        assertEquals(Arrays.asList("MS_Init_Complete:success"), received());
    }

    @Test
    public void interstitialLoadsAndShows() throws Exception {
        initSdk();
        // "il" is the placement id, and it is echoed as the parameter of every interstitial
        // message.
        MsPolyProxy.setInterstitialCallbackAt("il");
        waitFor("load", () -> UnityPlayer.MESSAGES.size() == 2);
        assertTrue(MsPolyProxy.isInterstitialReady("il"));
        MsPolyProxy.showInterstitial("il");
        // Six messages are the init message, the load success and the four events of one show
        // cycle.
        waitFor("close", () -> UnityPlayer.MESSAGES.size() == 6);
        assertEquals(Arrays.asList("MS_Init_Complete:success", "interstitial_didloadsuccess:il", "interstitial_willshow:il",
                "interstitial_didshow:il", "interstitial_didclick:il", "interstitial_didclose:il"), received());
    }

    @Test
    public void bottomBannerShowsOnTheActivityAndTellsUnityOfItsEvents() throws Exception {
        initSdk();
        MsPolyProxy.showBottomBanner("b1");
        // Two messages are the init message plus banner_didshow.
        waitFor("banner", () -> UnityPlayer.MESSAGES.size() == 2);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner container is expected to be the last child added to the activity's content
        // view, pinned to the bottom.
        ViewGroup banner = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Clicking the container's first child is what produces banner_didclick.
        banner.getChildAt(0).performClick();
        waitFor("click", () -> UnityPlayer.MESSAGES.size() == 3);
        assertEquals(Arrays.asList("banner_didshow:b1", "banner_didclick:b1"), received().subList(1, 3));

        MsPolyProxy.hideBottomBanner();
        // The main looper is idled so queued main-thread work runs before the visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
        MsPolyProxy.removeBanner("b1");
        shadowOf(Looper.getMainLooper()).idle();
        // Removing the banner detaches its container from the content view.
        assertEquals(null, banner.getParent());
    }

    @Test
    public void privacyStatusRoundTripsAndAnUnknownIndexReadsUnknown() {
        MsPolyProxy.grantConsent();
        // Status reads back as 1 after consent is granted and 2 after it is revoked, while index 7
        // is not a known index and reads 0.
        assertEquals(1, MsPolyProxy.getAccessPrivacyInfoStatus(0));
        MsPolyProxy.revokeConsent();
        assertEquals(2, MsPolyProxy.getAccessPrivacyInfoStatus(0));
        assertEquals(0, MsPolyProxy.getAccessPrivacyInfoStatus(7));
    }
}
