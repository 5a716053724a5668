/*
 * Stand-in for Google Play Billing's client (the billing service cannot be reached here). It
 * connects at once, answers product queries from the catalogue data file catalogue.json beside
 * this file, and answers every purchase unpaid (USER_CANCELED, no purchase). Owned purchases are
 * read from this app's prefs (billing_stand_in: purchases) until they are consumed; the stand-in
 * never makes one, only test code may put a paid purchase there. All answers come on the main
 * looper, as Play's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final String TAG = "BillingStandIn";

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This stub builds the client without checks. The real build() throws
         * IllegalArgumentException when no listener was set or pending purchases were not enabled,
         * so enablePendingPurchases above changes nothing here.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            main.post(() -> responseListener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : catalogue()) {
            if (details.getType().equals(params.type) && params.skus.contains(details.getSku())) {
                found.add(details);
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    /**
     * The activity is ignored: this stub shows no purchase screen, whereas the real call opens
     * Play's purchase UI over it.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        SkuDetails details = params.skuDetails;
        if (!inCatalogue(details)) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available for purchase");
        }
        if (SkuType.INAPP.equals(details.getType()) && owned(details.getSku()) != null) {
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned"), null));
            return result(BillingResponseCode.OK, "");
        }
        Log.i(TAG, "purchase of " + details.getSku() + " not paid");
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "Purchase not paid"), null));
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        if (!ready) {
            main.post(() -> responseListener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : purchases()) {
            if (skuType.equals(type(purchase))) {
                found.add(purchase);
            }
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        if (!ready) {
            main.post(() -> responseListener.onConsumeResponse(disconnected(), params.purchaseToken));
            return;
        }
        List<Purchase> all = purchases();
        boolean removed = all.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        save(all);
        BillingResult result = removed ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        main.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected");
    }

    private static List<SkuDetails> catalogue() {
        List<SkuDetails> list = new ArrayList<>();
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONArray items = new JSONArray(scanner.next());
            for (int i = 0; i < items.length(); i++) {
                list.add(new SkuDetails(items.getJSONObject(i).toString()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("billing stand-in: cannot read catalogue.json", e);
        }
        return list;
    }

    private static boolean inCatalogue(SkuDetails details) {
        for (SkuDetails item : catalogue()) {
            if (item.getSku().equals(details.getSku()) && item.getType().equals(details.getType())) {
                return true;
            }
        }
        return false;
    }

    private Purchase owned(String sku) {
        for (Purchase purchase : purchases()) {
            if (purchase.getSkus().contains(sku)) {
                return purchase;
            }
        }
        return null;
    }

    private static String type(Purchase purchase) {
        try {
            return new JSONObject(purchase.getOriginalJson()).optString("type");
        } catch (JSONException e) {
            return "";
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
    }

    private List<Purchase> purchases() {
        List<Purchase> list = new ArrayList<>();
        try {
            JSONArray stored = new JSONArray(prefs().getString("purchases", "[]"));
            for (int i = 0; i < stored.length(); i++) {
                list.add(purchase(stored.getString(i)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "stored purchases unreadable", e);
        }
        return list;
    }

    private void save(List<Purchase> list) {
        JSONArray stored = new JSONArray();
        for (Purchase purchase : list) {
            stored.put(purchase.getOriginalJson());
        }
        prefs().edit().putString("purchases", stored.toString()).apply();
    }

    /**
     * The signature here is a Base64 SHA-256 digest of the JSON, not a signature made by Play with
     * the app's key, so it would not pass a check against the app's public key.
     */
    private static Purchase purchase(String json) throws JSONException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return new Purchase(json, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
