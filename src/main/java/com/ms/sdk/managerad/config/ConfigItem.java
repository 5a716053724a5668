/*
 * Base holder for one ad placement's parsed config: the placement name and its list of aff
 * entries, both set by OnlineConfig's parse methods. Subclasses fix the ad type and the request
 * strategy type that RequestStrategyFactory should build.
 */
package com.ms.sdk.managerad.config;

import com.ms.sdk.adapter.common.AffInfo;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.managerad.strategy.RequestStrategyFactory;

import java.util.ArrayList;

public abstract class ConfigItem {

    /**
     * Starts empty, so a placement parsed without affs returns an empty list rather than null;
     * setAffInfos replaces the list object.
     */
    private ArrayList<AffInfo> affInfos = new ArrayList<AffInfo>();

    private String placement;

    public void setAffInfos(ArrayList<AffInfo> affInfos) {
        this.affInfos = affInfos;
    }


    public String getPlacement() {
        return placement;
    }

    @Override
    public String toString() {
        return "ConfigItem{" +
                "mAffInfos=" + affInfos +
                ", mUpPlacement='" + placement + '\'' +
                '}';
    }

    public ArrayList<AffInfo> getAffInfos() {
        return affInfos;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public abstract MsAdType getAdType();

    public abstract RequestStrategyFactory.Type getStrategyType();

}
