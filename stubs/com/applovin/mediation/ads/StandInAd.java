/* Stand-in for AppLovin MAX (an ad service that cannot run here); see com.applovin.sdk.AppLovinSdk. */
package com.applovin.mediation.ads;

import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;

import java.util.Collections;
import java.util.List;

/**
 * One ad the stand-in served: it is also its own one-entry waterfall and network response.
 * Revenue per impression is fixed by format (USD).
 */
class StandInAd implements MaxAd, MaxAdWaterfallInfo, MaxNetworkResponseInfo, MaxMediatedNetworkInfo {
    static final String NETWORK = "AppLovin stand-in";

    private final String adUnitId;
    private final MaxAdFormat format;
    private final long latencyMillis;

    StandInAd(String adUnitId, MaxAdFormat format, long latencyMillis) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.latencyMillis = latencyMillis;
    }

    static MaxError error(final int code) {
        return new MaxError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String toString() {
                return "MaxError{code=" + code + "}";
            }
        };
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getNetworkName() {
        return NETWORK;
    }

    @Override
    public double getRevenue() {
        // Fixed per format here (0.02 rewarded, 0.01 interstitial, 0.001 banner), whereas AppLovin
        // MAX reports the USD revenue of the actual impression.
        return format == MaxAdFormat.REWARDED ? 0.02 : format == MaxAdFormat.INTERSTITIAL ? 0.01 : 0.001;
    }

    @Override
    public String getDspName() {
        return null;
    }

    @Override
    public String getDspId() {
        return null;
    }

    @Override
    public MaxAdWaterfallInfo getWaterfall() {
        return this;
    }

    @Override
    public List<MaxNetworkResponseInfo> getNetworkResponses() {
        // Always this one response, whereas a real MAX waterfall lists a response for each network
        // it tried.
        return Collections.<MaxNetworkResponseInfo>singletonList(this);
    }

    @Override
    public MaxMediatedNetworkInfo getMediatedNetwork() {
        return this;
    }

    @Override
    public Bundle getCredentials() {
        Bundle credentials = new Bundle();
        credentials.putString("ad_unit_id", adUnitId);
        return credentials;
    }

    @Override
    public long getLatencyMillis() {
        return latencyMillis;
    }

    @Override
    public MaxError getError() {
        return null;
    }

    @Override
    public String toString() {
        return NETWORK + " " + format + " " + adUnitId;
    }
}
