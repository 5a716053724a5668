/*
 * Chooses the adapter factory by ad type: InterstitialAdapterFactory for INTERSTITIAL,
 * MaxAdapterFactory for REWARDVIDEO, and null for any other type or for null, so callers must
 * check the result before calling createAdapter.
 */
package com.ms.sdk.adapter.common;

import android.content.Context;

import com.ms.sdk.adapter.BaseAdAdapter;
import com.ms.sdk.adapter.interstitial.InterstitialAdapterFactory;
import com.ms.sdk.adapter.max.MaxAdapterFactory;

public abstract class AdAdapterFactory {

    public static AdAdapterFactory create(MsAdType msAdtype) {
        if (msAdtype == MsAdType.INTERSTITIAL) {
            return new InterstitialAdapterFactory();
        }
        if (msAdtype == MsAdType.REWARDVIDEO) {
            return new MaxAdapterFactory();
        }
        return null;
    }

    public abstract BaseAdAdapter createAdapter(Context context, String platformName);
}
