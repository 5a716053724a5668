/*
 * Config item for interstitial placements: it reports the interstitial ad type and the parallel
 * request strategy, and ConfigItem supplies the rest.
 */
package com.ms.sdk.managerad.config;

import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.managerad.strategy.RequestStrategyFactory;

public class InterstitialConfig extends ConfigItem {

    @Override
    public MsAdType getAdType() {
        return MsAdType.INTERSTITIAL;
    }

    @Override
    public RequestStrategyFactory.Type getStrategyType() {
        return RequestStrategyFactory.Type.Parallel;
    }

}
