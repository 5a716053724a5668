/*
 * Wraps a MaxRewardedAd behind the common adapter contract and times each load. load checks SDK
 * initialisation and the ad key, then createAndLoadAd stamps the start time, fetches the ad and
 * attaches the listeners. rewardedAdListener stores the loaded MaxAd, records a waterfall summary
 * and the load duration, and forwards the opening, click, reward and close events to the show
 * listener. Both onAdLoaded and the revenue listener write impressionData, and the text reported
 * at video start is whichever of them ran last. Closing or a failed display clears the ad, so each
 * show needs a new load.
 */
package com.ms.sdk.adapter.max.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.ms.sdk.MsSDK;
import com.ms.sdk.managerad.load.LoadCallback;
import com.openup.common.tool.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxRewardVideoAdapter extends RewardVideoBase {

    private Context context;
    private MaxRewardedAd rewardedAd = null;
    private LoadCallback<String> loadCallback;
    private MaxAd currentAd;
    /**
     * Written both by onAdLoaded, as a waterfall summary, and by the revenue listener, as a full
     * revenue record; each write replaces the whole string.
     */
    private String impressionData = "";

    public MaxRewardVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void destroy() {
        // Clearing both references makes isReady false until a later load succeeds; the log line
        // reads affInfo.affKey, so affInfo must be set.
        rewardedAd = null;
        currentAd = null;
        LogUtil.debug(" destroy exec in" + getAdType() + " affinfo " + affInfo.affKey);

    }

    @Override
    public boolean isReady() {
        // True only after the ad was fetched and onAdLoaded stored its MaxAd; a failed load nulls
        // rewardedAd, and destroy nulls both.
        return rewardedAd != null && currentAd != null;
    }

    @Override
    public void load(LoadCallback<String> loadCallback) {
        // Stored before the checks so the listener callbacks of the coming load report to this
        // callback.
        this.loadCallback = loadCallback;
        if (!MsSDK.isSdkInited()) {
            LogUtil.debug("not inited " + MaxRewardVideoAdapter.class.getSimpleName());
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
        rewardedAd.showAd();
    }


    private MaxRewardedAdListener rewardedAdListener = new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(final MaxAd ad) {

            // Stored before loadCallback is notified, so isReady is already true inside onLoaded.
            currentAd = ad;

            if (loadCallback != null) {
                loadCallback.onLoaded(affInfo.getPrimaryKey());
            }

            JSONObject json = new JSONObject();

            try {

                json.put("DspName", ad.getDspName() == null ? "unknow" : ad.getDspName());
                json.put("DspId", ad.getDspId() != null ? ad.getDspId(): "unknow");

                // Each response overwrites the same keys, so Network, latency and credentials end
                // up from the last network in the waterfall, while error keeps the last one seen.
                for (MaxNetworkResponseInfo response : ad.getWaterfall().getNetworkResponses()) {
                    json.put("Network", response.getMediatedNetwork());
                    json.put("latency", response.getLatencyMillis());
                    json.put("credentials", response.getCredentials());
                    if (response.getError() != null) {
                        json.put("error", response.getError());
                    }
                }

                impressionData = json.toString();
                // Runs only if the JSON is built without a JSONException; otherwise loadDuration
                // keeps its old value, which is -1 on the first load, even though onLoaded was
                // already reported.
                markLoadEnd();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            // Dropping the ad keeps isReady false after a failed load.
            rewardedAd = null;
            LogUtil.warn("rewardVideo loadfailed with code:" + error.getCode());
            if (loadCallback != null) {
                loadCallback.onError(affInfo.getPrimaryKey(), getAdType() + "load failed with code: " + error.getCode());
            }

        }

        // Opening and impression are reported from onRewardedVideoStarted instead, so display
        // itself needs no handling.
        @Override
        public void onAdDisplayed(final MaxAd ad) {

        }

        @Override
        public void onRewardedVideoStarted(MaxAd ad) {
            markLoaded();
            if (listener != null) {
                listener.onAdOpened();
                // Passes whichever JSON was stored last, from onAdLoaded or from the revenue
                // listener.
                listener.onImpression(impressionData);
            }
        }

        // Completion is not forwarded; the reward reaches the listener through onUserRewarded.
        @Override
        public void onRewardedVideoCompleted(MaxAd ad) {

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

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            if (listener != null) {
                // Only the event is forwarded; the amount and label in MaxReward are not passed
                // on.
                listener.onAdRewarded();
            }
        }
    };

    private void createAndLoadAd(LoadCallback<String> loadCallback) {
        // Timing starts before the ad is fetched, so a load fetched at 1000 ms and reported loaded
        // at 3500 ms gives a loadDuration of 2500.
        markLoadStart();
        try {
            // The context is cast to Activity; any other context throws ClassCastException, which
            // the catch below turns into a load error.
            rewardedAd = MaxRewardedAd.getInstance(affInfo.affKey, (Activity) context);
            rewardedAd.setListener(rewardedAdListener);
            rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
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

                        for (MaxNetworkResponseInfo response : ad.getWaterfall().getNetworkResponses()) {

                            json.put("latency", response.getLatencyMillis());
                            json.put("credentials", response.getCredentials());
                            if (response.getError() != null) {
                                json.put("error", response.getError());
                            }
                        }

                        // This replaces the waterfall summary from onAdLoaded, so a later
                        // impression carries the revenue fields and not the Network key.
                        impressionData = json.toString();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            rewardedAd.loadAd();
        } catch (Throwable tr) {
            if (loadCallback != null) {
                loadCallback.onError(affInfo.getPrimaryKey(), getAdType() + " load failed with throwable: " + tr.getMessage());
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
