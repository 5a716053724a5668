/*
 * Fixes the ad type to INTERSTITIAL for subclasses and gives them prepareLoad as an empty hook to
 * override.
 */
package com.ms.sdk.adapter.interstitial.impl;

import com.ms.sdk.adapter.BaseAdAdapter;
import com.ms.sdk.adapter.common.MsAdType;

public abstract class InterstitialAdapterBase extends BaseAdAdapter {
    @Override
    public MsAdType getAdType() {
        return MsAdType.INTERSTITIAL;
    }

    protected void prepareLoad(){}
}
