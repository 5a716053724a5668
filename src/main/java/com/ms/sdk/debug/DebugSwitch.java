/*
 * Debug mode is fixed off: isEnabled always returns false.
 */
package com.ms.sdk.debug;

public class DebugSwitch {

    public static boolean isEnabled(){
        return false;
    }
}
