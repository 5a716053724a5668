/*
 * Wraps a MaxInterstitialAd behind the common adapter contract. load checks SDK initialisation and
 * the ad key, then createAndLoadAd builds the ad and attaches two listeners. adListener stores the
 * loaded MaxAd, reports load results to loadCallback and display events to the show listener, and
 * the revenue listener fills impressionData for the impression report. isReady needs both the ad
 * and its loaded MaxAd, and closing or a failed display clears both, so each show needs a new
 * load.
 */
package com.ms.sdk.adapter.interstitial.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.ms.sdk.MsSDK;
import com.ms.sdk.managerad.load.LoadCallback;
import com.openup.common.tool.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxInterstitialAdapter extends InterstitialAdapterBase {

    private Context context;
    private MaxInterstitialAd interstitialAd = null;
    private LoadCallback<String> loadCallback;
    private MaxAd currentAd;
    /**
     * JSON text written by the revenue listener and handed to onImpression on display; it stays an
     * empty string until a revenue callback has run.
     */
    private String impressionData = "";

    public MaxInterstitialAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void destroy() {
        // Clearing both references makes isReady false until a later load succeeds; the log line
        // reads affInfo.affKey, so affInfo must be set.
        interstitialAd = null;
        currentAd = null;
        LogUtil.debug(" destroy exec in" + getAdType() + " affinfo " + affInfo.affKey);

    }

    @Override
    public boolean isReady() {
        // True only after createAndLoadAd built the ad and onAdLoaded stored its MaxAd; a failed
        // load nulls interstitialAd, and destroy nulls both.
        return interstitialAd != null && currentAd != null;
    }

    @Override
    public void load(LoadCallback<String> loadCallback) {
        // Stored before the checks so the listener callbacks of the coming load report to this
        // callback.
        this.loadCallback = loadCallback;
        if (!MsSDK.isSdkInited()) {
            LogUtil.debug("not inited " + MaxInterstitialAdapter.class.getSimpleName());
            this.loadCallback.onError(affInfo.getPrimaryKey(), "not inited");
            return;
        }

        // A missing affInfo or an empty affKey ends the load with only a log line, and no callback
        // is invoked.
        if (affInfo == null) {
            return;
        }

        if (TextUtils.isEmpty(affInfo.affKey)) {
            LogUtil.error("config of inter has error,no affkey");
            return;
        }


        createAndLoadAd(loadCallback);

    }

    @Override
    public void show() {
        // Showing before readiness does nothing and tells neither listener.
        if (!isReady()) {
            return;
        }
        interstitialAd.showAd();
    }


    /**
     * One listener instance serves every ad this adapter creates, so events are always reported
     * against the current affInfo and callbacks.
     */
    private MaxAdListener adListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(final MaxAd ad) {

            currentAd = ad;
            if (loadCallback != null) {
                loadCallback.onLoaded(affInfo.getPrimaryKey());
            }

        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            // Dropping the ad keeps isReady false after a failed load.
            interstitialAd = null;
            if (loadCallback != null) {
                loadCallback.onError(affInfo.getPrimaryKey(), getAdType() + "InterstitalAdapter failed with code: " + error.getCode());
            }

        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
            markLoaded();
            if (listener != null) {
                listener.onAdOpened();
                // Passes the latest revenue JSON, or an empty string if no revenue callback has
                // arrived yet.
                listener.onImpression(impressionData);
            }
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            if (listener != null) {
                listener.onAdClicked();
            }

        }

        @Override
        public void onAdHidden(final MaxAd ad) {
            Log.d("TAG", getAdType() + "was hidden.");
            onHidden();
            if (listener != null) {
                listener.onAdClosed();
            }
            // destroy runs after the listener hears the close, so the references are cleared only
            // once every notification is out.
            destroy();

        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // Display failures are reported through the load callback and the show listener.
            if (loadCallback != null) {
                loadCallback.onError(affInfo.getPrimaryKey(), "show failed with code: " + error.getCode());
            }
            if (listener != null) {
                listener.onAdOpenFail("show failed with code: " + error.getCode());
            }

            destroy();
        }


    };

    private void createAndLoadAd(LoadCallback<String> loadCallback) {

        prepareLoad();
        try {
            // The context is cast to Activity; any other context throws ClassCastException, which
            // the catch below turns into a load error.
            interstitialAd = new MaxInterstitialAd(affInfo.affKey, (Activity) context);
            interstitialAd.setListener(adListener);
            interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    JSONObject json = new JSONObject();
                    try {

                        json.put("Revenue", ad.getRevenue());// In USD
                        json.put("NetworkName", ad.getNetworkName());

                        json.put("AdUnitId", ad.getAdUnitId());
                        json.put("Currency", "USD");
                        json.put("AdFromat", ad.getFormat());
                        json.put("Country", AppLovinSdk.getInstance(MsSDK.getContext()).getConfiguration().getCountryCode());
                        json.put("DspName", ad.getDspName() == null ? "unknow" : ad.getDspName());
                        json.put("DspId", ad.getDspId() != null ? ad.getDspId() : "unknow");

                        // Every response writes the same keys, so latency and credentials end up
                        // from the last network in the waterfall, while error keeps the value of
                        // the last response that had one; for responses A with an error then B
                        // without, the JSON holds B's latency and A's error.
                        for (MaxNetworkResponseInfo response : ad.getWaterfall().getNetworkResponses()) {

                            json.put("latency", response.getLatencyMillis());
                            json.put("credentials", response.getCredentials());
                            if (response.getError() != null) {
                                json.put("error", response.getError());
                            }
                        }

                        impressionData = json.toString();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            interstitialAd.loadAd();
        } catch (Throwable tr) {
            if (loadCallback != null) {
                loadCallback.onError(affInfo.getPrimaryKey(), (getAdType() + " load failed with throwable: " + tr.getMessage()));
            }
        }
    }

    /**
     * Preload recycling and restoring do nothing for this adapter.
     */
    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }
}
