/*
 * Config item for banner placements: it reports the banner ad type and the parallel request
 * strategy, and ConfigItem holds its placement and aff entries.
 */
package com.ms.sdk.managerad.config;

import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.managerad.strategy.RequestStrategyFactory;

/**
 * banner广告配置
 */
public class BannerConfig extends ConfigItem {

    @Override
    public MsAdType getAdType() {
        return MsAdType.BANNER;
    }

    @Override
    public RequestStrategyFactory.Type getStrategyType() {
        return RequestStrategyFactory.Type.Parallel;
    }

}
