package com.ms.sdk.adapter.banner;

import android.content.Context;

import com.ms.sdk.adapter.banner.core.BaseBannerAdapter;
import com.ms.sdk.adapter.banner.core.MaxBannerAdapter;
import com.ms.sdk.adapter.common.MsAdPlatform;
import com.ms.sdk.mediation.MediationChecker;

public class BannerAdFactory {
    /**
     * Returns a MaxBannerAdapter only when name matches the MAX platform name and
     * MediationChecker.isMaxAvailable() is true, otherwise null. name must not be null.
     */
    public static BaseBannerAdapter createAdapter(Context context, String name) {
        if (name.equals(MsAdPlatform.MAX.getPlatformName()) && MediationChecker.isMaxAvailable()) {
            return new MaxBannerAdapter();
        }
        return null;
    }

}
