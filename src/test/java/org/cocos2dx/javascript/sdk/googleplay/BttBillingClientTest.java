package org.cocos2dx.javascript.sdk.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.zaldavan.sdk.cservice.CServiceSdkTest;
import com.zaltavik.zflog.ZFLogReport;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.sdk.BatataSDK;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.cservice.CServiceServer;

/** Billing as the scripts drive it, through the game's activity and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BttBillingClientTest {
    /**
     * Every script sent to the payment manager begins with this text.
     */
    private static final String PM = "PaymentMgr.instance(PaymentMgr).";

    @Before
    public void start() {
        // Launching is left to each test, because launchFallsBackOnCachedDetails must write its
        // cache before the activity starts.
        Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
    }

    /**
     * Test code alone makes a purchase paid: it puts the purchase among the stand-in's owned ones
     * and tells the client, as Play does once a payment went through.
     */
    private static void pay(String sku, String type, String orderId, String accountId) throws Exception {
        SharedPreferences owned = RuntimeEnvironment.getApplication().getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
        String json = new JSONObject().put("orderId", "GPA.TEST-" + orderId).put("productIds", new JSONArray().put(sku))
                .put("type", type).put("purchaseState", Purchase.PurchaseState.PURCHASED).put("purchaseToken", "paid." + orderId)
                .put("obfuscatedAccountId", accountId).put("obfuscatedProfileId", orderId).toString();
        owned.edit().putString("purchases", new JSONArray(owned.getString("purchases", "[]")).put(json).toString()).commit();
        // Hands the purchase straight to the client's listener, in the way Play reports a finished
        // payment.
        BttBillingClient.getInstance().onPurchasesUpdated(BillingResult.newBuilder().build(), List.of(new Purchase(json, "test")));
    }

    private static List<String> scripts(String prefix) {
        shadowOf(Looper.getMainLooper()).idle();
        return Cocos2dxJavascriptJavaBridge.SCRIPTS.stream().filter(s -> s.startsWith(prefix)).collect(Collectors.toList());
    }

    private static void launch() {
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @Test
    public void startConnectsAndQueriesProducts() {
        launch();
        // A successful setup is reported as state true, code 0 and an empty message.
        assertEquals(List.of("PaymentMgr.connectStateChange(true,0,'')"), scripts("PaymentMgr.connect"));
        assertTrue(BttBillingClient.isReady());

        // The ids are separated by semicolons, and the second argument picks the type: 0 answers
        // through queryInAppResponse and 1 through querySubsResponse. The unknown id "nothing" is
        // left out, and each price keeps its micros, so $4.99 is 4990000.
        BttBillingClient.querySkuDetailsAsync("coins_500;nothing;coins_100", 0);
        BttBillingClient.querySkuDetailsAsync("vip_month", 1);
        assertEquals(List.of(PM + "queryInAppResponse('[{\"name\":\"500 Coins\",\"productId\":\"coins_500\",\"price\":\"$4.99\","
                + "\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\"},{\"name\":\"100 Coins\",\"productId\":\"coins_100\","
                + "\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}]')",
                PM + "querySubsResponse('[{\"name\":\"VIP Month\",\"productId\":\"vip_month\",\"price\":\"$2.99\","
                + "\"price_amount_micros\":2990000,\"price_currency_code\":\"USD\"}]')"), scripts(PM + "query"));

        BttBillingClient.endConnection();
        assertFalse(BttBillingClient.isReady());
        BttBillingClient.startConnection();
        // A count of 2 means this reconnect succeeded on top of the connection made at launch.
        assertEquals(2, scripts("PaymentMgr.connectStateChange(true").size());
        assertTrue(BttBillingClient.isReady());
    }

    @Test
    public void unpaidPurchaseReportsItsOrder() {
        launch();
        BttBillingClient.launchBillingFlow("coins_100;order-1;account-1", 0);
        List<String> errors = scripts(PM + "billingErrorResponse");
        assertEquals(1, errors.size());
        assertTrue(errors.get(0), errors.get(0).contains("\"orderId\":\"order-1\"") && errors.get(0).contains("\"code\":\"1\""));
        assertEquals(List.of(), scripts(PM + "checkStoreBilling"));
    }

    @Test
    public void paidPurchaseReachesCheckStoreBilling() throws Exception {
        launch();
        // Both products are queried before paying; the revenues checked below, 4.99 and 2.99, are
        // these catalogue prices.
        BttBillingClient.querySkuDetailsAsync("coins_500", 0);
        BttBillingClient.querySkuDetailsAsync("vip_month", 1);
        pay("coins_500", BillingClient.SkuType.INAPP, "order-2", "account-2");
        List<String> checks = scripts(PM + "checkStoreBilling");
        // The format is orderId;sku;purchaseToken.
        assertEquals(List.of(PM + "checkStoreBilling('order-2;coins_500;paid.order-2')"), checks);
        // not acknowledged yet: a restore reports it again
        BttBillingClient.queryPurchases();
        assertEquals(2, scripts(PM + "checkStoreBilling").size());

        // the server accepted the order: consuming it reports the payment to ALY and AppsFlyer
        CServiceServer server = CServiceSdkTest.startServerAndForgetInit(RuntimeEnvironment.getApplication());
        BatataSDK.privacyInitSdk(true);
        server.stop();
        BttBillingClient.consumeAsync("order-2");
        // Called only to drain the main looper so the consume answer is handled; the result is not
        // used.
        scripts("");
        // The report is filed under the purchase's account id, account-2, and names the order.
        assertTrue(ZFLogReport.REPORTS.toString(), ZFLogReport.REPORTS.stream().anyMatch(r -> r.startsWith("account-2 {") && r.contains("order-2")));
        assertTrue(AppsFlyerLib.EVENTS.stream().anyMatch(e -> e.startsWith("af_purchase") && e.contains("af_revenue=4.99")));
        // a subscription's payment is reported by its token
        pay("vip_month", BillingClient.SkuType.SUBS, "order-6", "account-2");
        // A subscription is not consumed; its payment event is looked up by the token that pay()
        // stored, paid.order-6.
        BttBillingClient.purchaseSubsLogPayEvent("paid.order-6");
        scripts("");
        assertTrue(AppsFlyerLib.EVENTS.stream().anyMatch(e -> e.startsWith("af_purchase") && e.contains("af_revenue=2.99")));
        // consumed: no longer owned, so buying it again is only refused as unpaid (code 1, not 7)
        BttBillingClient.launchBillingFlow("coins_500;order-5;account-2", 0);
        // No error came earlier in this test, so index 0 is the answer for order-5.
        assertTrue(scripts(PM + "billingErrorResponse").get(0).contains("\"code\":\"1\""));
    }

    @Test
    public void launchFallsBackOnCachedDetails() {
        Context app = RuntimeEnvironment.getApplication();
        // Writes the cached details before the launch. gems_old is never returned by a query, so
        // the launch can only use this cache.
        app.getSharedPreferences("PREFS_SKU", Context.MODE_PRIVATE).edit()
                .putStringSet("skuKeys", Collections.singleton("gems_old"))
                .putString("gems_old", "{\"productId\":\"gems_old\",\"type\":\"inapp\",\"title\":\"Gems\",\"price\":\"$1.99\"}").commit();
        launch();
        BttBillingClient.launchBillingFlow("gems_old;order-3;account-3", 0);
        assertEquals(List.of(PM + "log('check sku details failed, use cache data to launchBillingFlow. orderId: order-3')"), scripts(PM + "log"));
        // the store no longer sells it: the launch itself fails, naming the order
        List<String> errors = scripts(PM + "billingErrorResponse");
        assertTrue(errors.toString(), errors.size() == 1 && errors.get(0).contains("\"orderId\":\"order-3\"") && errors.get(0).contains("\"code\":\"4\""));

        // With no details in either the store or the cache, the launch still reports an error
        // naming the order. It is index 1 because order-3's error came first.
        BttBillingClient.launchBillingFlow("unknown;order-4;account-4", 0);
        assertTrue(scripts(PM + "billingErrorResponse").get(1).contains("\"orderId\":\"order-4\""));
    }

    @Test
    public void setupRetriesStopAfterTheLimit() {
        launch();
        // Drains the looper so that the launch's successful connection is handled before the
        // failures below rather than after them.
        scripts("");
        BillingResult unavailable = BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE).setDebugMessage("down").build();
        // None of the first eleven failed setups reaches the scripts; the twelfth does, with code
        // 2 and the debug message "down".
        for (int i = 0; i < 11; i++) {
            BttBillingClient.getInstance().onBillingSetupFinished(unavailable);
        }
        assertEquals(List.of(), scripts("PaymentMgr.connectStateChange(false"));
        BttBillingClient.getInstance().onBillingSetupFinished(unavailable);
        assertEquals(List.of("PaymentMgr.connectStateChange(false,2,'down')"), scripts("PaymentMgr.connectStateChange(false"));
    }
}
