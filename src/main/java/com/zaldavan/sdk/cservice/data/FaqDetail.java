package com.zaldavan.sdk.cservice.data;

import android.content.Context;

import org.json.JSONObject;

/** A FAQ with its answer: {"id", "title", "content"}. */
public class FaqDetail extends SystemNoticeItem {
    public void parseJsonString(Context context, JSONObject json) {
        parseJsonString(json);
    }
}
