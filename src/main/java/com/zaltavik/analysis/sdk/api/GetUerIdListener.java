package com.zaltavik.analysis.sdk.api;

/**
 * Told the analytics user id once the analytics SDK has made it.
 */
public interface GetUerIdListener {
    void onSuccess(String userId);
}
