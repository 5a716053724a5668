/*
 * Banner tied to the game activity; over its MsBannerAd base it only fixes the ad type as BANNER.
 */
package com.ms.sdk.wrapper.banner;

import android.app.Activity;

import com.ms.sdk.adapter.common.MsAdType;

/**
 * A banner placement on the game activity.
 */
class MsGameBannerAd extends MsBannerAd {
    MsGameBannerAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    protected MsAdType getAdType() {
        return MsAdType.BANNER;
    }
}
