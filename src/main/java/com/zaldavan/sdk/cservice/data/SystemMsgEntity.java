package com.zaldavan.sdk.cservice.data;

import org.json.JSONObject;

/** A system message in the list: {"id", "title", "status"} (status Constants.SYSTEM_MSG_UNREAD or "read"). */
public class SystemMsgEntity extends FaqItem {
    public String status;

    @Override
    public void parseJsonString(JSONObject json) {
        super.parseJsonString(json);
        status = json.optString("status");
    }
}
