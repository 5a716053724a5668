/* Stand-in for AppLovin MAX (an ad service that cannot run here); see com.applovin.sdk.AppLovinSdk. */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * The schedule of a stand-in full-screen ad, on the main thread. loadAd answers after LOAD_MS:
 * loaded, or failed with NO_FILL for an empty ad unit id or before the SDK is initialized. showAd of a loaded ad: displayed and revenue paid at once, a
 * click (the simulated viewer taps each ad once) after CLICK_MS, and hidden after SHOW_MS;
 * showAd without a loaded ad fails to display. Each load serves one show.
 */
abstract class FullscreenAdStandIn {
    public static final long LOAD_MS = 500;
    public static final long CLICK_MS = 300;
    public static final long SHOW_MS = 1000;
    public static final int NO_FILL = 204;
    public static final int NOT_READY = -24;

    final String adUnitId;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private StandInAd loadedAd;

    FullscreenAdStandIn(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        final long start = SystemClock.uptimeMillis();
        main().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId) || !AppLovinSdk.isInitializedStandIn()) {
                    if (listener != null) listener.onAdLoadFailed(adUnitId, StandInAd.error(NO_FILL));
                    return;
                }
                loadedAd = new StandInAd(adUnitId, format, SystemClock.uptimeMillis() - start);
                if (listener != null) listener.onAdLoaded(loadedAd);
            }
        }, LOAD_MS);
    }

    public void showAd() {
        final StandInAd ad = loadedAd;
        loadedAd = null;
        Handler main = main();
        if (ad == null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onAdDisplayFailed(null, StandInAd.error(NOT_READY));
                }
            });
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdDisplayed(ad);
                onStarted(ad);
                if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            }
        });
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdClicked(ad);
            }
        }, CLICK_MS);
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                onCompleted(ad);
                if (listener != null) listener.onAdHidden(ad);
            }
        }, SHOW_MS);
    }

    /** Right after onAdDisplayed. */
    void onStarted(StandInAd ad) {
    }

    /** Right before onAdHidden. */
    void onCompleted(StandInAd ad) {
    }
}
