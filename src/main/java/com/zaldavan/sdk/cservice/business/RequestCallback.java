package com.zaldavan.sdk.cservice.business;

/**
 * Result of a BusinessRequest call. onFail gets the server's message and code, a transport error
 * number (see HttpRequest) or -100 for an answer that could not be read.
 */
public interface RequestCallback<T> {
    void onSuccess(T response);

    void onFail(String errMsg, int errCode);
}
