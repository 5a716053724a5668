/*
 * Picks the interstitial adapter for a platform name: a MaxInterstitialAdapter when the name
 * matches MAX and MediationChecker reports MAX available, otherwise null.
 */
package com.ms.sdk.adapter.interstitial;

import android.content.Context;

import com.ms.sdk.adapter.BaseAdAdapter;
import com.ms.sdk.adapter.common.AdAdapterFactory;
import com.ms.sdk.adapter.common.MsAdPlatform;
import com.ms.sdk.adapter.interstitial.impl.MaxInterstitialAdapter;
import com.ms.sdk.mediation.MediationChecker;

public class InterstitialAdapterFactory extends AdAdapterFactory {
    @Override
    public BaseAdAdapter createAdapter(Context context, String platName) {

        // platName must not be null, since equals is called on it directly.
        if (platName.equals(MsAdPlatform.MAX.getPlatformName()) && MediationChecker.isMaxAvailable()){
            return new MaxInterstitialAdapter(context);
        }

        return null;
    }
}
