package examples;

import static com.ms.sdk.AdSdkTestSupport.waitFor;

import android.view.ViewGroup;

import com.ms.sdk.unity.MsPolyProxy;
import com.ms.sdk.unity.NotchHelper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import standin.adsdk.OnlineConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The ad SDK's Unity bridge, with Unity's part played here: the Unity activity starts, then the
 * static calls C# makes, against the local online-config server and the MAX stand-in. The Unity
 * player stand-in prints each UnitySendMessage line.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityAdsExample {
    /**
     * Waits for at least that many messages in total, not that many new ones.
     */
    private static void await(String what, int messages) throws Exception {
        waitFor(what, () -> UnityPlayer.MESSAGES.size() >= messages);
    }

    @Test
    public void run() throws Exception {
        OnlineConfigServer server = OnlineConfigServer.fromDataFile();
        // Set before initSDK so init fetches its configuration from the local server.
        System.setProperty("mssdk.init.url", server.url());
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        System.out.println("initSDK -> " + MsPolyProxy.initSDK("AdsManager", "OnAdsEvent"));
        await("init", 1);
        MsPolyProxy.grantConsent();
        System.out.println("GDPR status after grantConsent: " + MsPolyProxy.getAccessPrivacyInfoStatus(0));

        MsPolyProxy.setRewardVideoLoadCallback();
        await("reward load", 2);
        System.out.println("isRewardReady -> " + MsPolyProxy.isRewardReady());
        MsPolyProxy.showRewardVideo("level_end");
        // The five messages after the load message, up to a total of 7, are awaited as the reward
        // close.
        await("reward close", 7);

        MsPolyProxy.setInterstitialCallbackAt("level_start");
        await("interstitial load", 8);
        System.out.println("isInterstitialReady -> " + MsPolyProxy.isInterstitialReady("level_start"));
        MsPolyProxy.showInterstitial("level_start");
        await("interstitial close", 12);

        MsPolyProxy.showBottomBanner("main_banner");
        await("banner", 13);
        ViewGroup content = activity.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0).performClick();
        await("banner click", 14);
        MsPolyProxy.removeBanner("main_banner");

        MsPolyProxy.showTestSuite();
        // showTestSuite's result is read as the latest toast text.
        System.out.println("showTestSuite -> " + ShadowToast.getTextOfLatestToast());
        System.out.println("hasNotch -> " + NotchHelper.hasNotch(activity) + ", notch height " + NotchHelper.getNotchHeight());
        System.out.println("Unity received " + UnityPlayer.MESSAGES.size() + " messages");
        server.stop();
    }
}
