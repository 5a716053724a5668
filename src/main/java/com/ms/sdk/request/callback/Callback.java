package com.ms.sdk.request.callback;

/**
 * Result of a request. onFailed may get null.
 */
public interface Callback<T> {
    void onSuccess(T t);

    void onFailed(Exception e);
}
