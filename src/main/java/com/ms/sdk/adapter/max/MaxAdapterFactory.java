/*
 * Picks the rewarded-video adapter for a platform name: a MaxRewardVideoAdapter when the name
 * matches MAX and MediationChecker reports MAX available, otherwise null.
 */
package com.ms.sdk.adapter.max;

import android.content.Context;

import com.ms.sdk.adapter.BaseAdAdapter;
import com.ms.sdk.adapter.common.AdAdapterFactory;
import com.ms.sdk.adapter.common.MsAdPlatform;
import com.ms.sdk.adapter.max.rewardvideo.MaxRewardVideoAdapter;
import com.ms.sdk.mediation.MediationChecker;

public class MaxAdapterFactory extends AdAdapterFactory {
    @Override
    public BaseAdAdapter createAdapter(Context context, String platName) {
        // platName must not be null, since equals is called on it directly.
        if (platName.equals(MsAdPlatform.MAX.getPlatformName()) && MediationChecker.isMaxAvailable()) {

            return new MaxRewardVideoAdapter(context);
        }
        return null;
    }
}
