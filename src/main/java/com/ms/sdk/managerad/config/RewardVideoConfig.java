/*
 * Config item for rewarded video placements: it reports the rewarded video ad type and the
 * parallel request strategy, and ConfigItem holds the placement and aff entries.
 */
package com.ms.sdk.managerad.config;

import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.managerad.strategy.RequestStrategyFactory;

/***
 * Reward video type configurations
 *
 */
public class RewardVideoConfig extends ConfigItem{
    @Override
    public MsAdType getAdType() {
        return MsAdType.REWARDVIDEO;
    }

    @Override
    public RequestStrategyFactory.Type getStrategyType(){
        return RequestStrategyFactory.Type.Parallel;
    }
}
