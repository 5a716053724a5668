/*
 * Logging entry points that all do nothing. Every method has an empty body, so a call costs only
 * argument evaluation and the varargs array, and nothing is written.
 */
package com.ms.sdk.debug;

public class DebugLog {

    public static void logIf(boolean param,String...object){
    }

    public static void logInfo(String...object){
    }

    public static void logDebug(String...object){
    }

    public static void logWarning(String...object){
    }

    public static void logError(String...object){
    }

    public static void logIfInfo(boolean param, String...object){
    }

    public static void logIfVerbose(boolean param, String...object){
    }

    public static void logVerbose(String...object){
    }

    public static void logIfDebug(boolean param, String...object){
    }

    public static void logNotice(String...object){
    }

    public static void logTrace(String...object){
    }

    public static void logFatal(String...object){
    }
}
