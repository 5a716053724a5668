/*
 * Wraps a MAX banner view as a BaseBannerAdapter. load builds the MaxAdView from affInfo.affKey
 * the first time, sizes it to full width by 50 dp, starts a request and marks the adapter loaded.
 * The view listener clears that flag when the request succeeds or fails, then reports to the
 * stored MsBannerLoadCallback. A revenue listener collects ad details into a JSON string, and
 * onAdLoaded passes the current value of that string to the callback. destroy tears the view down,
 * so the next load builds a fresh one.
 */
package com.ms.sdk.adapter.banner.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.banner.MsBannerListener;
import com.ms.sdk.adapter.banner.MsBannerLoadCallback;
import com.ms.sdk.adapter.common.MsAdPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxBannerAdapter extends BaseBannerAdapter {

    private MaxAdView maxAdView;
    /**
     * JSON text from the latest revenue event. It stays "" until one arrives, so onAdLoaded
     * reports "" before then.
     */
    private String revenueInfo = "";

    /**
     * Kept from the last load so that reload and the view listener report to it.
     */
    private MsBannerLoadCallback loadCallback;

    @Override
    public View getView() {
        return maxAdView;
    }


    public String getPlatformName() {
        return MsAdPlatform.MAX.getPlatformName();
    }

    @Override
    public void load(MsBannerLoadCallback loadCallback) {
        // A null callback makes load a no-op: nothing is stored or requested.
        if (loadCallback == null) {
            return;
        }
        this.loadCallback = loadCallback;
        if (maxAdView == null) {
            // affInfo must be set before the first load. MsSDK.getContext() must be an Activity
            // here, or the cast throws ClassCastException. The view is reused on later loads until
            // destroy clears it.
            maxAdView = new MaxAdView(affInfo.affKey, (Activity) MsSDK.getContext());
        }

        // The listener is set before loadAd so that load results reach adListener.
        maxAdView.setListener(adListener);
        // Stretch to the width of the screen
        int width = ViewGroup.LayoutParams.MATCH_PARENT;

        // Banner height of 50dp
        int heightPx = AppLovinSdkUtils.dpToPx(MsSDK.getContext(), 50);
        maxAdView.setLayoutParams(new FrameLayout.LayoutParams(width, heightPx));
        maxAdView.loadAd();
        // A new revenue listener is registered on each load, after loadAd, and each revenue event
        // overwrites revenueInfo.
        maxAdView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                JSONObject json = new JSONObject();
                try {
                    json.put("Revenue", ad.getRevenue());
                    json.put("NetworkName", ad.getNetworkName());
                    json.put("AdUnitId", ad.getAdUnitId());
                    json.put("Currency", "USD");
                    json.put("AdFromat", ad.getFormat());
                    json.put("Country", AppLovinSdk.getInstance(MsSDK.getContext()).getConfiguration().getCountryCode());
                    json.put("DspName", ad.getDspName() == null ? "unknow" : ad.getDspName());
                    json.put("DspId", ad.getDspId() != null ? ad.getDspId() : "unknow");

                    // Every network response writes the same keys, so the JSON keeps the latency
                    // and credentials of the last response. An error key from an earlier response
                    // stays when a later response has none.
                    for (MaxNetworkResponseInfo response : ad.getWaterfall().getNetworkResponses()) {
                        json.put("latency", response.getLatencyMillis());
                        json.put("credentials", response.getCredentials());
                        if (response.getError() != null) {
                            json.put("error", response.getError());
                        }
                    }
                    revenueInfo = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });



        // Marks the request as in flight for the base isLoading check. The flag lapses after 60 s
        // in BaseBannerAdapter.isLoaded, and the listener clears it when the request ends.
        markLoaded();

    }

    @Override
    public void reload() {
        // Reuses the last callback. If load never ran, that callback is null and load returns
        // without requesting.
        load(loadCallback);
    }

    @Override
    public void destroy() {
        try {
            // Clearing the listener before destroy stops callbacks from the dying view. A second
            // call finds maxAdView null and only clears the flag.
            loaded = false;
            if (maxAdView != null) {
                maxAdView.setListener(null);
                maxAdView.destroy();
                maxAdView = null;
            }
        } catch (Exception ignore) {
        }
    }


    private MaxAdViewAdListener adListener = new MaxAdViewAdListener() {

        @Override
        public void onAdLoaded(final MaxAd ad) {
            // Setting loadTime makes hasLoadedBefore true from the first success onward. Clearing
            // loaded ends the in-flight mark that load set.
            loadTime = System.currentTimeMillis();
            loaded = false;
            if (loadCallback != null) loadCallback.onLoaded(revenueInfo);
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            loaded = false;
            // Also ends the in-flight mark. The message is the platform name, two spaces, "load
            // failed : " and the MAX error code.
            if (loadCallback != null)
                loadCallback.onError(getPlatformName() + "  load failed : " + error.getCode());
        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
        }

        @Override
        public void onAdHidden(final MaxAd ad) {
        }

        @Override
        public void onAdClicked(final MaxAd ad) {

            // Clicks are the only view event passed on to the banner listener.
            if (bannerListener != null) bannerListener.onClicked();
        }

        @Override
        public void onAdExpanded(final MaxAd ad) {
            // Banner expanded to full screen.

        }

        @Override
        public void onAdCollapsed(final MaxAd ad) {
            // Banner collapsed to original size.

        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {

        }
    };
}
