package com.ms.sdk.managerad.load;

/**
 * Load results. Adapters report with their primary key, AdLoadManager with the AffInfo.
 */
public interface LoadCallback<T> {
    void onLoaded(T t);

    void onError(T t, String message);

    void onBidded(T t, double cpm, String currency, String token);
}
