package com.zaldavan.sdk.cservice.base;

/**
 * Text shown for an error number of the requests.
 */
public class CSSErrors {
    public static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case -100:
                return "The answer could not be read, please try again later.";
            case -102:
                return "The request failed, please try again later.";
            case -104:
                return "No network, please check your connection.";
            default:
                return "Something went wrong (" + errorCode + "), please try again later.";
        }
    }
}
