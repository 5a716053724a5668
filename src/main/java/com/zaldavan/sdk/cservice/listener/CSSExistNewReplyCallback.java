package com.zaldavan.sdk.cservice.listener;

/**
 * Tells whether customer service has replied to one of the user's tickets.
 */
public interface CSSExistNewReplyCallback {
    void hasNewReplySuccess(boolean hasNewReply);

    void hasNewReplyFail(String errorMsg);
}
