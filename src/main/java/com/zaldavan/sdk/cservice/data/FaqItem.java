package com.zaldavan.sdk.cservice.data;

import org.json.JSONObject;

/** A FAQ in a list: {"id", "title"}. */
public class FaqItem {
    public String id;
    public String title;

    public void parseJsonString(JSONObject json) {
        id = json.optString("id");
        title = json.optString("title");
    }
}
