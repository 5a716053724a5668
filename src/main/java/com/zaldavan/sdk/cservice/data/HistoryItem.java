package com.zaldavan.sdk.cservice.data;

import org.json.JSONObject;

/** One of the user's tickets: {"id", "type", "content", "status"}. */
public class HistoryItem {
    public long id;
    public String type;
    public String content;
    public String status;

    public void parseJsonString(JSONObject json) {
        id = json.optLong("id");
        type = json.optString("type");
        content = json.optString("content");
        status = json.optString("status");
    }
}
