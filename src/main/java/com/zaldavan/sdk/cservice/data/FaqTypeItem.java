package com.zaldavan.sdk.cservice.data;

import org.json.JSONObject;

/** A FAQ category (also a ticket type): {"id", "type"}. */
public class FaqTypeItem {
    public String id;
    public String type;

    public String getId() {
        return id;
    }

    public void parseJsonString(JSONObject json) {
        id = json.optString("id");
        type = json.optString("type");
    }
}
