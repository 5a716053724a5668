package com.ms.sdk.report;

import com.openup.common.util.core.EventReporter;

import java.util.HashMap;

/**
 * Reports what the game did with a rewarded video: each call sends one event with the placement,
 * the ad key, the caller's channel text and the adapter's listener.
 */
public class AdReporter {

    private static void report(String event, String placement, String adKey, String channel, String listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("placement", placement);
        params.put("ad_key", adKey);
        params.put("channel", channel);
        params.put("listener", listener);
        EventReporter.getInstance().event(event).params(params).report();
    }

    public static void logPluginShow(String placement, String adKey, String channel, String listener) {
        report("_NEW_RDA_PLUGIN_SHOW", placement, adKey, channel, listener);
    }

    public static void logPluginShowDid(String placement, String adKey, String channel, String listener) {
        report("_NEW_RDA_PLUGIN_SHOWDID", placement, adKey, channel, listener);
    }

    public static void logRewardCancel(String placement, String adKey, String channel, String listener) {
        report("_NEW_RDA_REWARD_CANCEL", placement, adKey, channel, listener);
    }

    /** values: placement, ad key, channel, listener. */
    public static void logRewardClick(String[] values) {
        report("_NEW_RDA_REWARD_CLICK", values[0], values[1], values[2], values[3]);
    }

    public static void logRewardClose(String placement, String adKey, String channel, String listener) {
        report("_NEW_RDA_REWARD_CLOSE", placement, adKey, channel, listener);
    }

    public static void logRewardGiven(String placement, String adKey, String channel, String listener) {
        report("_NEW_RDA_REWARD_GIVEN", placement, adKey, channel, listener);
    }
}
