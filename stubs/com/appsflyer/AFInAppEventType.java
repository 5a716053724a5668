/* Stand-in for AppsFlyer's in-app event names (see AppsFlyerLib). */
package com.appsflyer;

public interface AFInAppEventType {
    String PURCHASE = "af_purchase";
}
