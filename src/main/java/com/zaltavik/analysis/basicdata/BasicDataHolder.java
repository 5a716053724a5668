package com.zaltavik.analysis.basicdata;

/**
 * Basic values the analysis requests carry.
 */
public class BasicDataHolder {

    /**
     * The A/B test group of this user; empty while none is assigned.
     */
    public static String abTest = "";
}
