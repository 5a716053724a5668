/* Stand-in for AppLovin MAX (an ad service that cannot run here); see com.applovin.sdk.AppLovinSdk. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * A stand-in banner: a plain view, grey until an ad loads, then green. loadAd answers after
 * FullscreenAdStandIn.LOAD_MS: loaded, displayed and revenue paid, or failed with NO_FILL (empty ad
 * unit id, or SDK not initialized). A tap on the view with an ad is a click. Nothing is reported
 * after destroy.
 */
public class MaxAdView extends View {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private StandInAd ad;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        setBackgroundColor(Color.GRAY);
        setContentDescription("banner " + adUnitId);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ad != null && listener != null) listener.onAdClicked(ad);
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        final long start = SystemClock.uptimeMillis();
        FullscreenAdStandIn.main().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId) || !AppLovinSdk.isInitializedStandIn()) {
                    listener.onAdLoadFailed(adUnitId, StandInAd.error(FullscreenAdStandIn.NO_FILL));
                    return;
                }
                ad = new StandInAd(adUnitId, MaxAdFormat.BANNER, SystemClock.uptimeMillis() - start);
                setBackgroundColor(Color.rgb(46, 125, 50));
                listener.onAdLoaded(ad);
                listener.onAdDisplayed(ad);
                if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            }
        }, FullscreenAdStandIn.LOAD_MS);
    }

    public void destroy() {
        destroyed = true;
        ad = null;
        listener = null;
    }
}
