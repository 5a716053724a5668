/*
 * Connects a Cocos2d-x JavaScript game to Google Play Billing and reports each step back to the
 * script layer by evaluating PaymentMgr calls on the GL thread. A lazily created singleton owns
 * one BillingClient, which it connects with a bounded series of delayed retries. Product details
 * from the store are cached in memory and in SharedPreferences, so a purchase can still be
 * launched from the cache when a fresh lookup fails. A purchase runs from launchBillingFlow
 * through onPurchasesUpdated to checkStoreBilling in script, which later calls consumeAsync or
 * queryPurchases to consume it. init must run before the static entry points, because they
 * dereference billingClient and mainActive.
 */
package org.cocos2dx.javascript.sdk.googleplay;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.javascript.sdk.BatataSDK;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;

/**
 * The singleton registers itself as the listener for purchase updates, connection state and
 * consume results, so every callback lands on this one shared instance.
 */
public class BttBillingClient implements PurchasesUpdatedListener, BillingClientStateListener, ConsumeResponseListener {
    /**
     * Set on the first getInstance call. isReady, startConnection and endConnection read this
     * field directly, so they can test whether an instance exists without creating one.
     */
    private static BttBillingClient mInstance = null;
    public final String TAG = "BttBilling";
    /**
     * Name of the preferences file. It holds a "skuKeys" string set plus one entry per SKU id,
     * whose value is the raw product JSON.
     */
    private final String PREFS_SKU = "PREFS_SKU";
    /**
     * Retries continue while autoReconnect <= 10 and the counter is incremented after the check.
     * Values 0 through 10 each allow one more retry, so a failing setup is retried 11 times before
     * the script is told connection failed.
     */
    public final int MAX_AUTO_CONNECT = 10;
    public final long AUTO_CONNECT_DELAY = 1000;    // ms
    /**
     * Maps the script's skuType index to a store type: 0 gives INAPP and 1 gives SUBS. Any other
     * index makes get throw IndexOutOfBoundsException.
     */
    public final List<String> SKU_TYPE = new ArrayList<String>(Arrays.asList(BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS));

    private Cocos2dxActivity mainActive = null;
    private BillingClient billingClient = null;
    private Handler mHandler = null;                    // 创建一个主线程的Handler
    /**
     * Maps SKU id to SkuDetails. It is filled from preferences at init and from each successful
     * query, and read by handlePurchase for pay logging and by launchBillingFlow as a fallback.
     */
    private final Map<String, SkuDetails> skuMap = new HashMap<>();
    /**
     * Reset to 0 on a successful setup and by startConnection; only the delayed-retry paths
     * increase it.
     */
    private int autoReconnect = 0;                      // 自动回调次数记录
    /**
     * Set when a billing flow is launched and read by onPurchasesUpdated to label repeat and error
     * reports. Cleared after each update or when the launch itself fails.
     */
    private String lastOrderId = null;                  // pay用，最新订单号
    /**
     * Stops startConnection from beginning a second attempt while one is in flight. Cleared only
     * when setup succeeds, reports BILLING_UNAVAILABLE, or runs out of retries.
     */
    private AtomicBoolean isBillingConnecting = new AtomicBoolean(false);           // 是否正在连接

    public BttBillingClient() {
    }

    public static BttBillingClient getInstance() {
        if (mInstance == null) {
            mInstance = new BttBillingClient();
        }
        return mInstance;
    }

    /**
     * Builds the client with this instance as the purchase listener and enables pending purchases,
     * then starts connecting. The no-argument Handler binds to the calling thread's Looper, and
     * the delayed reconnects are posted to it.
     */
    public void init(Cocos2dxActivity acActive) {
        mainActive = acActive;
        billingClient = BillingClient.newBuilder(mainActive).setListener(this).enablePendingPurchases().build();
        startConnection();
        mHandler = new Handler();
        //从本地文件读取商品详情信息
        readLocalSkuDetails();
    }

    /**
     * Rebuilds skuMap from preferences. If the key set is missing, nothing is loaded. Empty or
     * unparsable entries are skipped; JSON errors are printed, not thrown.
     */
    public void readLocalSkuDetails(){
        SharedPreferences sp = mainActive.getSharedPreferences(PREFS_SKU, Activity.MODE_PRIVATE);
        Set<String> skuKeys = sp.getStringSet("skuKeys",null);
        if (skuKeys == null)
            return;
        for (String sku:skuKeys){
            String skuDetailsStr = sp.getString(sku,"");
            if(skuDetailsStr.isEmpty())
                continue;
            try {
                SkuDetails details = new SkuDetails(skuDetailsStr);
                skuMap.put(sku,details);

            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the map's key set as it stands at this moment, plus this SKU's JSON. In
     * querySkuDetailsAsync the SKU is put into the map only after this call, and saveSkuDetailsMap
     * then rewrites the complete set.
     */
    public void saveSkuDetails(String sku,SkuDetails details){
        SharedPreferences sp = mainActive.getSharedPreferences(PREFS_SKU, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // 使用putStringSet()将集合数据保存到sp文件中
        editor.putStringSet("skuKeys", getInstance().skuMap.keySet());
        // getOriginalJson is the same text that the SkuDetails(String) constructor parses back in
        // readLocalSkuDetails.
        String data = details.getOriginalJson();
        editor.putString(sku,data);
        editor.apply();
    }

    /**
     * Persists the key set and the JSON of every cached entry in one apply.
     */
    public void saveSkuDetailsMap(){
        SharedPreferences sp = mainActive.getSharedPreferences(PREFS_SKU, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // 使用putStringSet()将集合数据保存到sp文件中
        editor.putStringSet("skuKeys", getInstance().skuMap.keySet());
        for (Map.Entry<String, SkuDetails> item:getInstance().skuMap.entrySet()){
            editor.putString(item.getKey(),item.getValue().getOriginalJson());
        }
        editor.apply();
    }

    /************************************** 监听回调 *****************************************************************/
    // BillingResult 提供 billing 操作的状态，并提供调试信息。
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // OK ends the connection attempt successfully. BILLING_UNAVAILABLE fails at once without
        // retrying. Any other code is retried after 1000 ms. The script receives, for example,
        // connectStateChange(true,0,'msg'), with the debug message placed inside single quotes.
        final int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // The billing client is ready. You can query purchases here.
            Log.d(TAG, "onBillingSetupFinished ok");
            autoReconnect = 0;
            getInstance().isBillingConnecting.set(false);
            callToGL(String.format("PaymentMgr.connectStateChange(true,%d,'%s')", responseCode, billingResult.getDebugMessage()));
        } else if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            Log.d(TAG, "Billing API version is not supported for the type requested");
            Log.d(TAG, billingResult.getDebugMessage());
            getInstance().isBillingConnecting.set(false);
            callToGL(String.format("PaymentMgr.connectStateChange(false,%d,'%s')", responseCode, billingResult.getDebugMessage()));
        }  else {
            if (autoReconnect <= MAX_AUTO_CONNECT) {
                autoReconnect++;
                // Calls the client directly rather than the static startConnection, so the retry
                // counter is not reset and the connecting flag stays set.
                mHandler.postDelayed(() -> {
                    billingClient.startConnection(BttBillingClient.getInstance());
                }, AUTO_CONNECT_DELAY);
            } else {
                Log.d(TAG, "onBillingSetupFinished reconnect failed");
                getInstance().isBillingConnecting.set(false);
                callToGL(String.format("PaymentMgr.connectStateChange(false,%d,'%s')", responseCode, billingResult.getDebugMessage()));
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A counter of 0 means the last setup succeeded or none has failed yet. The static
        // startConnection then begins a fresh attempt, because success cleared the flag. Otherwise
        // the delayed retry sequence continues, and when it is used up the script is notified
        // without a code or message.
        Log.d(TAG, "onBillingServiceDisconnected ok");
        if (autoReconnect == 0) {
            startConnection();
        } else if (autoReconnect <= MAX_AUTO_CONNECT) {
            autoReconnect++;
            mHandler.postDelayed(() -> {
                billingClient.startConnection(BttBillingClient.getInstance());
            }, AUTO_CONNECT_DELAY);
        } else {
            Log.d(TAG, "onBillingServiceDisconnected reconnect failed");
            getInstance().isBillingConnecting.set(false);
            callToGL("PaymentMgr.connectStateChange(false)");
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        final int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "code => " + responseCode);
        Log.d(TAG, "message => " + billingResult.getDebugMessage());
        if (purchases == null) {
            Log.d(TAG, "purchases list => null");
        } else {
            Log.d(TAG, "purchases list => " + purchases.toString());
        }

        // Fallback order id used when no flow was launched from this instance, so reports carry ""
        // instead of null.
        String orderIdKey = "";
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                final String productId;
                // Only the first SKU is reported; a purchase with no SKUs is sent with an empty
                // product id.
                List<String> skus = purchase.getSkus();
                if (skus.size() > 0) {
                    productId = skus.get(0);
                } else {
                    productId = "";
                }
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Only PURCHASED items go to script, so pending purchases are not reported
                    // here. The payload is "profileId;productId;token", for example
                    // "ord1;gem_100;tok". The profile id holds the order id set in
                    // doLaunchBillingFlow.
                    callToGL(String.format("PaymentMgr.instance(PaymentMgr).checkStoreBilling('%s')", purchase.getAccountIdentifiers().getObfuscatedProfileId() + ";" + productId + ";" + purchase.getPurchaseToken()));
                }
            }
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // 重复支付
            callToGL(String.format("PaymentMgr.instance(PaymentMgr).billingRepeatResponse('%s')", lastOrderId == null ? orderIdKey : lastOrderId));
            //进行补单处理
            BttBillingClient.queryPurchases();
        } else {
            // When the store returns purchases with an error, each one is reported with its token.
            // Otherwise a single report is labelled with the last launched order id.
            if (purchases != null && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    getInstance().callBillingErrorToGL(purchase.getAccountIdentifiers().getObfuscatedProfileId(), responseCode, billingResult.getDebugMessage(),purchase.getPurchaseToken());
                }
            } else {
                String orderId = lastOrderId == null ? orderIdKey : lastOrderId;
                getInstance().callBillingErrorToGL(orderId, responseCode, billingResult.getDebugMessage() + "  ----  custom err info: no purchase, orderId may be false.");
            }
        }
        // Cleared so that a later update is not attributed to the same order.
        lastOrderId = null;
    }

    // 处理订单信息（消耗+回调）
    private void handlePurchase(Purchase purchase) {
        // Logs the pay event before consuming. The cached details are null if this SKU was never
        // queried, and the purchase must have at least one SKU. The consume result arrives in
        // onConsumeResponse.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        SkuDetails details =  getInstance().skuMap.get(purchase.getSkus().get(0));
        BatataSDK.logPayEvent(purchase.getAccountIdentifiers().getObfuscatedAccountId(),purchase,details);
        billingClient.consumeAsync(consumeParams, this);
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String outToken) {
        final int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Gson gson = new Gson();
            Map<String, String> errMap = new HashMap<>();
            errMap.put("token", outToken);
            errMap.put("code", String.valueOf(responseCode));
            errMap.put("msg", billingResult.getDebugMessage() + "  --  custom err info: consume purchase failed.");
            callLogToGL("!!! consume purchase failed: " + gson.toJson(errMap));
        }
    }

    /************************************** CALL TO GAME *****************************************************************/
    private void callToGL(final String script) {
        // Runs the script on the GL thread through the JavaScript bridge, using the singleton's
        // activity, so init must have run.
        getInstance().mainActive.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    private void callLogToGL(final String msg) {
        // The message is inserted between single quotes exactly as given.
        String script = String.format("PaymentMgr.instance(PaymentMgr).log('%s')", msg);
        callToGL(script);
    }

    /**
     * Sends billingErrorResponse with JSON holding orderId, code and msg.
     */
    private void callBillingErrorToGL(final String orderId, int code, final String msg) {
        Gson gson = new Gson();
        Map<String, String> errMap = new HashMap<>();
        errMap.put("orderId", orderId);
        errMap.put("code", String.valueOf(code));
        errMap.put("msg", msg);
        String script = String.format("PaymentMgr.instance(PaymentMgr).billingErrorResponse('%s')", gson.toJson(errMap));
        callToGL(script);
    }

    /**
     * Same report as the three-argument overload, with the purchase token added.
     */
    private void callBillingErrorToGL(final String orderId, int code, final String msg,String token) {
        Gson gson = new Gson();
        Map<String, String> errMap = new HashMap<>();
        errMap.put("orderId", orderId);
        errMap.put("code", String.valueOf(code));
        errMap.put("msg", msg);
        errMap.put("token", token);
        String script = String.format("PaymentMgr.instance(PaymentMgr).billingErrorResponse('%s')", gson.toJson(errMap));
        callToGL(script);
    }

    /************************************** FUNCTION *****************************************************************/
    // 查询并处理个人支付订单；
    public static void queryPurchases() {
        // In-app purchases only; anything not PURCHASED is skipped. Unacknowledged purchases go to
        // script for checkStoreBilling, while acknowledged ones are consumed here without another
        // check.
        getInstance().billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, list) -> {
            // on Result
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : list) {
                    Log.d(getInstance().TAG, "queryPurchases => " + purchase.toString());
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    // if purchase is not acknowledged
                    if (!purchase.isAcknowledged()) {
                        final String orderInfo = purchase.getAccountIdentifiers().getObfuscatedProfileId() + ";" + purchase.getSkus().get(0) + ";" + purchase.getPurchaseToken();
                        getInstance().callToGL(String.format("PaymentMgr.instance(PaymentMgr).checkStoreBilling('%s')", orderInfo));
                    } else {
                        getInstance().handlePurchase(purchase);
                    }
                }
            }
        });
    }

    // 查询并消耗指定订单号的个人支付订单；
    public static void consumeAsync(String orderId) {
        getInstance().billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, list) -> {
            Log.d(getInstance().TAG, "consume orderId => " + orderId);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : list) {
                    // check orderId
                    String obOrderId = (purchase.getAccountIdentifiers() == null) ? null : purchase.getAccountIdentifiers().getObfuscatedProfileId();
                    if (obOrderId!=null && obOrderId.equals(orderId)) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            getInstance().handlePurchase(purchase);
                        }
                    }
                }
            }
        });
    }

    /*
     * 0 : "inapp"
     * 1 : "subs"
     * */
    public static void querySkuDetailsAsync(String skuList, final int skuType) {
        Log.d(getInstance().TAG, "querySkuDetailsAsync sku: type => [" + skuType + "] list: " + skuList);
        // split drops trailing empty strings, so ";;" gives no ids and takes the early return
        // below. An empty string gives one empty id and still goes to the store.
        final List<String> skuIds = Arrays.asList(skuList.split(";"));
        String startCallFunc;
        if (skuType == 0) {
            startCallFunc = "PaymentMgr.instance(PaymentMgr)." + "queryInAppResponse";
        } else {
            startCallFunc = "PaymentMgr.instance(PaymentMgr)." + "querySubsResponse";
        }
        if (skuIds.size() == 0) {
            getInstance().callToGL(startCallFunc + "()");
            return;
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // skuType must be 0 or 1; see SKU_TYPE.
        String newType = getInstance().SKU_TYPE.get(skuType);
        // Add productIds
        params.setSkusList(skuIds)
                .setType(newType);
        // Query async
        getInstance().billingClient.querySkuDetailsAsync(params.build(), (skuRsp, skuDetailsList) -> {
            // The callback picks the same script function as startCallFunc did, by the same rule.
            String callFunc;
            if (skuType == 0) {
                callFunc = "PaymentMgr.instance(PaymentMgr)." + "queryInAppResponse";
            } else {
                callFunc = "PaymentMgr.instance(PaymentMgr)." + "querySubsResponse";
            }
            int code = skuRsp.getResponseCode();
            Log.d(getInstance().TAG, "skuDetailRsp rsp code => " + code + "  --  msg => " + skuRsp.getDebugMessage());
            if (skuDetailsList != null) {
                Log.d(getInstance().TAG, "skuDetailRsp detail list => " + skuDetailsList.toString());
            }
            String addScript;
            if (code == BillingClient.BillingResponseCode.OK) {
                Gson gson = new Gson();
                List<ProductBean> items = new ArrayList<>();
                // Caches and persists each returned product; saveSkuDetailsMap then rewrites the
                // full key set.
                for (SkuDetails details : skuDetailsList) {
                    getInstance().saveSkuDetails(details.getSku(),details);
                    getInstance().skuMap.put(details.getSku(),details);
                }
                //保存商品详情信息（skuMap）
                getInstance().saveSkuDetailsMap();
                // Output follows the requested order and draws on the whole cache. If "a;b" is
                // requested and the store returns only a, b is still included when it was cached
                // earlier; ids with no details at all are skipped.
                for (String id : skuIds) {
                    final SkuDetails details = getInstance().skuMap.get(id);
                    if (details == null){
                        continue;
                    }
                    ProductBean item = new ProductBean();
                    item.setName(details.getTitle());
                    item.setProductId(details.getSku());
                    item.setPrice(details.getPrice());
                    item.setPrice_amount_micros(details.getPriceAmountMicros());
                    item.setPrice_currency_code(details.getPriceCurrencyCode());
                    items.add(item);
                }
                // The JSON array of ProductBean is passed as one single-quoted string argument.
                addScript = String.format("('%s')", gson.toJson(items));
            } else {
                // On failure the response function is called with no arguments, then the error is
                // logged.
                addScript = "()";
            }
            getInstance().callToGL(callFunc + addScript);
            if (code != BillingClient.BillingResponseCode.OK) {
                String errMsg = skuRsp.getDebugMessage();
                String str = String.format("querySkuDetails err: code[" + code + "] msg[%s]", errMsg);
                getInstance().callLogToGL(str);
            }
        });
    }

    private void doLaunchBillingFlow(final SkuDetails skuDetails, final String orderId, final String accountId) {
        getInstance().lastOrderId = orderId;
        getInstance().mainActive.runOnUiThread(() -> {
            BillingFlowParams build = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails).setObfuscatedProfileId(orderId).setObfuscatedAccountId(accountId).build();
            BillingResult rsp = getInstance().billingClient.launchBillingFlow(getInstance().mainActive, build);
            int code = rsp.getResponseCode();
            // A launch that the store rejects produces no purchase update, so the order is cleared
            // and the error is reported here.
            if (code != BillingClient.BillingResponseCode.OK) {
                getInstance().lastOrderId = null;
                getInstance().callBillingErrorToGL(orderId, code, rsp.getDebugMessage() + "  --  custom err: doLaunchBillingFlow failed");
            }
        });
    }

    /**
     * sku_info must be "productId;orderId;accountId". For "gem_100;ord1;acc9" this gives product
     * gem_100, order ord1 and account acc9; fewer than three parts throws inside the callback.
     * Details are re-queried first, and the cache is used if that fails.
     */
    public static void launchBillingFlow(String sku_info, final int skuType) {
        final List<String> arrInfo = Arrays.asList(sku_info.split(";"));
        final String productId = arrInfo.get(0);
        Log.d(getInstance().TAG, "launchBillingFlow => " + arrInfo);

        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        String newType = getInstance().SKU_TYPE.get(skuType);
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList).setType(newType).build();
        getInstance().billingClient.querySkuDetailsAsync(params, (billingResult, list) -> {
            int code = billingResult.getResponseCode();
            Log.d(getInstance().TAG, "launchBillingFlow check sku rsp code => " + code + "  --  msg => " + billingResult.getDebugMessage());
            Log.d(getInstance().TAG, "launchBillingFlow check sku details list => " + list);
            if (code == BillingClient.BillingResponseCode.OK && list != null && list.isEmpty() == false) {
                getInstance().saveSkuDetails(productId,list.get(0));
                getInstance().skuMap.put(productId,list.get(0));
                getInstance().doLaunchBillingFlow(list.get(0), arrInfo.get(1), arrInfo.get(2));
            } else {
                if(getInstance().skuMap.containsKey(productId)) {
                    getInstance().doLaunchBillingFlow(getInstance().skuMap.get(productId), arrInfo.get(1), arrInfo.get(2));
                    getInstance().callLogToGL("check sku details failed, use cache data to launchBillingFlow. orderId: " + arrInfo.get(1));
                }else {
                    getInstance().callBillingErrorToGL(arrInfo.get(1), code, billingResult.getDebugMessage() + "  ----  custom err info: check sku details failed. Google isReady: ["+getInstance().billingClient.isReady() +"]");
                }
            }
        });
    }

    /**
     * Returns false before init or after endConnection, and never creates an instance.
     */
    public static boolean isReady() {
        if (mInstance != null && mInstance.billingClient != null) {
            return mInstance.billingClient.isReady();
        }
        return false;
    }

    /**
     * With a client present, this resets the retry counter and connects only if no attempt is in
     * flight. Without a client, for example after endConnection, it reruns init with the stored
     * activity, which builds a new client.
     */
    public static void startConnection() {
        if (mInstance == null) {
            getInstance().callToGL("PaymentMgr.connectStateChange(false)");
            getInstance().callLogToGL("start connection failed, no active");
        }else{
            if (mInstance.billingClient != null) {
                //这里做判断了，因为毕竟网络是不可控的，我们需要做多次尝试连接，如果之前的有一次尝试成功了，那么就需要拦截后面的连接尝试请求
                mInstance.autoReconnect = 0;
                if (mInstance.isBillingConnecting.compareAndSet(false, true)) {
                    mInstance.billingClient.startConnection(mInstance);
                }
            } else {
                getInstance().init(getInstance().mainActive);
            }
        }
    }

    /**
     * Nulling the client makes the next startConnection rebuild it through init.
     */
    public static void endConnection() {
        if (mInstance != null && mInstance.billingClient != null) {
            mInstance.billingClient.endConnection();
            mInstance.billingClient = null;
        }
    }

    public static void purchaseSubsLogPayEvent(String token) {
        // Finds the subscription whose purchase token equals token and logs its pay event once,
        // stopping at the first match; no consume is done.
        getInstance().billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult, list) -> {
            // on Result
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (Purchase purchase : list) {
                    Log.d(getInstance().TAG, "orderToken ==============> " + token.toString());
                    if (purchase.getPurchaseToken().equals(token)) {
                        Log.d(getInstance().TAG, "purchaseSubsLogPayEvent ==============> ");
                        SkuDetails details =  getInstance().skuMap.get(purchase.getSkus().get(0));
                        BatataSDK.logPayEvent(purchase.getAccountIdentifiers().getObfuscatedAccountId() ,purchase,details);
                        break;
                    }
                }
            }
        });
    }
}
