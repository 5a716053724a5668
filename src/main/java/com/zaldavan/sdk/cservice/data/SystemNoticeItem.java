package com.zaldavan.sdk.cservice.data;

import org.json.JSONObject;

/** A notice the FAQ screen shows as a dialog: {"id", "title", "content"}. */
public class SystemNoticeItem extends FaqItem {
    public String content;

    @Override
    public void parseJsonString(JSONObject json) {
        super.parseJsonString(json);
        content = json.optString("content");
    }
}
