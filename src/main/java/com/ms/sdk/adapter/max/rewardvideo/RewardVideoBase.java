/*
 * Fixes the ad type to REWARDVIDEO and times loads: markLoadStart stamps the clock, markLoadEnd
 * stores the elapsed milliseconds, and getLoadDuration returns -1 until markLoadEnd first runs.
 */
package com.ms.sdk.adapter.max.rewardvideo;

import com.ms.sdk.adapter.BaseAdAdapter;
import com.ms.sdk.adapter.common.MsAdType;

public abstract class RewardVideoBase extends BaseAdAdapter {

    protected long loadStartTime;
    protected long loadDuration = -1;

    @Override
    public MsAdType getAdType(){
        return MsAdType.REWARDVIDEO;
    }

    protected void markLoadStart() {
        loadStartTime = System.currentTimeMillis();
    }

    public void markLoadEnd() {
        // If markLoadStart never ran, loadStartTime is 0, so the result is the full current time
        // in milliseconds.
        loadDuration = System.currentTimeMillis() - loadStartTime;
    }

    public long getLoadDuration() {
        return loadDuration;
    }

}
