package org.cocos2dx.javascript;

import org.cocos2dx.javascript.sdk.BatataSDK;

/**
 * Script helpers for the ad glue: the same call as BatataSDK's.
 */
public class Utils {
    public static void codeFunctionString(final String eventFuncString) {
        BatataSDK.codeFunctionString(eventFuncString);
    }
}
