package com.zaldavan.sdk.cservice.request;

/**
 * Outcome of one HttpRequest: the body of a 200 answer, or the failure with the HTTP status or a
 * negative error number.
 */
public interface HttpCallback<T> {
    void onResponseSuccess(T result);

    void onResponedFail(Throwable t, int errorNo);
}
