/* Stand-in for AppLovin MAX (an ad service that cannot run here); see com.applovin.sdk.AppLovinSdk. */
package com.applovin.mediation;

import android.os.Bundle;

public interface MaxNetworkResponseInfo {
    MaxMediatedNetworkInfo getMediatedNetwork();

    Bundle getCredentials();

    long getLatencyMillis();

    MaxError getError();
}
