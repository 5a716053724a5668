package examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import com.google.android.gms.measurement.AppMeasurementService;
import com.zaldavan.sdk.cservice.request.URLConstant;
import com.zaltavik.sdk.ALYAnalysis;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.sdk.AvidlyMsDK;
import org.cocos2dx.javascript.sdk.BatataSDK;
import org.cocos2dx.javascript.sdk.FacebookSDK;
import org.cocos2dx.javascript.sdk.googleplay.BttBillingClient;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.adsdk.OnlineConfigServer;
import standin.cservice.CServiceServer;

/**
 * The game: AppActivity starts with the local servers set, then the calls the game's scripts make,
 * in their order. The engine stand-in prints each script it receives ("evalString ...").
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Polls up to 1000 times, each time advancing the main looper's clock by 20 ms and sleeping 5
     * ms so background threads can post, which gives about 20 s of looper time. On timeout it
     * prints that it gave up rather than failing, so later steps still run.
     */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        System.out.println(done.getAsBoolean() ? "-- " + what : "-- no " + what + " (gave up)");
    }

    private static boolean received(String script) {
        // Matches by prefix, since the scripts carry arguments after the call name; any earlier
        // match counts, not only the latest one.
        return Cocos2dxJavascriptJavaBridge.SCRIPTS.stream().anyMatch(s -> s.startsWith(script));
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OnlineConfigServer adConfig = OnlineConfigServer.fromDataFile();
        // The system properties are set before AppActivity is built so the SDKs it starts read the
        // local servers' addresses.
        System.setProperty("mssdk.init.url", adConfig.url());
        CServiceServer customerService = new CServiceServer(CServiceServer.SEED);
        System.setProperty(URLConstant.API_PROPERTY, customerService.url());
        // as on a device: Firebase's permissions granted, its measurement service bindable
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK);
        // A created measurement service whose onBind binder is handed to bindService for its
        // component, so binding to it succeeds as on a device.
        AppMeasurementService measurement = Robolectric.buildService(AppMeasurementService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppMeasurementService.class),
                measurement.onBind(new Intent("com.google.android.gms.measurement.START")));

        System.out.println("== AppActivity starts");
        Robolectric.buildActivity(AppActivity.class).setup();
        waitFor("billing connected", () -> received("PaymentMgr.connectStateChange"));

        System.out.println("== privacyInitSdk(true)");
        BatataSDK.privacyInitSdk(true);
        waitFor("analytics started", () -> received("cc.BatataCtrl"));
        waitFor("Firebase id handed to ALY", () -> ALYAnalysis.EVENTS.stream().anyMatch(e -> e.startsWith("setFirebaseId")));

        System.out.println("== initAds, then a rewarded ad");
        BatataSDK.initAds();
        waitFor("rewarded ad loaded", () -> received("AdMgr.onLoadCallBack(true)"));
        // isReady is evaluated before showRewardAd, in string-concatenation order.
        System.out.println("isReady() = " + AvidlyMsDK.isReady() + ", showRewardAd('daily_chest') = " + AvidlyMsDK.showRewardAd("daily_chest"));
        waitFor("reward", () -> received("AdMgr.adsCallBack"));

        System.out.println("== logCommonEvent, products, a purchase, Facebook login, feedback");
        BatataSDK.logCommonEvent("level_up", "{\"level\":2}");
        BttBillingClient.querySkuDetailsAsync("coins_100;coins_500", 0);
        waitFor("products", () -> received("PaymentMgr.instance(PaymentMgr).queryInAppResponse"));
        // Product ids and order fields are semicolon-separated, and the step waits for
        // billingErrorResponse, the answer this run expects for the purchase.
        BttBillingClient.launchBillingFlow("coins_100;order-1001;player-42", 0);
        waitFor("purchase answer", () -> received("PaymentMgr.instance(PaymentMgr).billingErrorResponse"));
        FacebookSDK.login();
        waitFor("Facebook login", () -> received("cc.game.emit('fackbook_login_sucess'"));
        BatataSDK.openFeedback();
        // Prints the intent of the next started activity, or null if openFeedback started none.
        System.out.println("feedback opened " + shadowOf(app).getNextStartedActivity());

        System.out.println("== the scripts the engine received, in order");
        Cocos2dxJavascriptJavaBridge.SCRIPTS.forEach(s -> System.out.println("  " + s));
        adConfig.stop();
        customerService.stop();
    }
}
