/* Stand-in for AppLovin MAX (an ad service that cannot run here); see com.applovin.sdk.AppLovinSdk. */
package com.applovin.mediation;

public interface MaxError {
    int getCode();
}
