/*
 * Runs the customer-service bridge as Unity would and prints what comes back. With the local
 * seeded server set as the API address, it initialises analytics and the bridge, registers the
 * new-reply callback, then calls feedback. The intent that feedback starts is built into a real
 * FaqActivity, whose tabs, FAQ titles and notice dialog are printed once loaded.
 */
package examples;

import static com.zaldavan.sdk.cservice.CServiceSdkTest.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;

import com.google.android.material.tabs.TabLayout;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.activity.FaqActivity;
import com.zaldavan.sdk.cservice.data.FaqItem;
import com.zaldavan.sdk.cservice.request.URLConstant;
import com.zaldavan.sdk.cservice.userdata.GlobalData;
import com.zaldavan.sdk.unity.CSSDKProxy;
import com.zaltavik.sdk.ALYAnalysis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.cservice.CServiceServer;

/**
 * Plays Unity's part for the customer-service bridge against the local server: init, the
 * new-reply callback, feedback. Prints what Unity receives and the screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CSSDKProxyExample {
    @Test
    public void run() throws Exception {
        CServiceServer server = new CServiceServer(CServiceServer.SEED);
        // Set before the SDK is initialised, so its requests go to the local server.
        System.setProperty(URLConstant.API_PROPERTY, server.url());
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ALYAnalysis.init(game.getApplicationContext(), "p1", "c1", null);

        CSSDKProxy.init("p1");
        // The callback is registered only after init has filled GlobalData's type items.
        waitUntil(() -> GlobalData.getTypeItems() != null);
        CSSDKProxy.setNewReplayCallback("CSManager", "OnReply");
        waitUntil(() -> UnityPlayer.MESSAGES.size() == 1);
        CSSDKProxy.feedback();

        // Robolectric records started activities instead of launching them, so the FaqActivity is
        // built by hand from the intent that feedback started.
        Intent opened = shadowOf(game).getNextStartedActivity();
        System.out.println("opened " + opened.getComponent().getClassName());
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, opened).setup().get();
        AbsListView faqs = faq.findViewById(R.id.css_faqs_list);
        // Waits until the FAQ list has its adapter and an alert dialog has been shown; that dialog
        // is read further down as the notice.
        waitUntil(() -> faqs.getAdapter() != null && ShadowAlertDialog.getLatestAlertDialog() != null);
        TabLayout tabs = faq.findViewById(R.id.css_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab " + tabs.getTabAt(i).getText());
        }
        for (int i = 0; i < faqs.getAdapter().getCount(); i++) {
            // Adapter items are cast to FaqItem, so the list is expected to hold only those.
            String title = ((FaqItem) faqs.getAdapter().getItem(i)).title;
            if (title != null) System.out.println("  FAQ " + title);
        }
        System.out.println("notice dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        System.out.println("Unity received: " + UnityPlayer.MESSAGES);
        server.stop();
    }
}
