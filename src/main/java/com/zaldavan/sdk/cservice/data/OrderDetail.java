/*
 * Reads a ticket's common fields through HistoryItem, then adds its pictures and replies to two
 * lists in the order they appear in the JSON.
 */
package com.zaldavan.sdk.cservice.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A ticket with its pictures and the replies of customer service: {"id", "type", "content",
 * "status", "pics": [{"name", "url"}], "replies": ["..."]}.
 */
public class OrderDetail extends HistoryItem {
    /**
     * Both lists start empty and stay empty when the JSON has no such array.
     */
    public List<Picture> pics = new ArrayList<>();
    public List<String> replies = new ArrayList<>();

    @Override
    public void parseJsonString(JSONObject json) {
        super.parseJsonString(json);
        JSONArray picArray = json.optJSONArray("pics");
        // The null check in the loop condition makes a missing or non-array "pics" skip the loop,
        // so pics stays empty.
        for (int i = 0; picArray != null && i < picArray.length(); i++) {
            Picture picture = new Picture();
            picture.setPicName(picArray.optJSONObject(i).optString("name"));
            picture.setUrl(picArray.optJSONObject(i).optString("url"));
            pics.add(picture);
        }
        JSONArray replyArray = json.optJSONArray("replies");
        for (int i = 0; replyArray != null && i < replyArray.length(); i++) {
            // Each reply is kept as a string, in array order.
            replies.add(replyArray.optString(i));
        }
    }
}
