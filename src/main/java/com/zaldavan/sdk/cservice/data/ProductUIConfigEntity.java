package com.zaldavan.sdk.cservice.data;

import com.zaldavan.sdk.cservice.constant.SubmitEntryModelEnum;

import org.json.JSONObject;

/**
 * The product's look of the FAQ screen: {"color": "#RRGGBB", "submit_model": "NORMAL"|"WEAK",
 * "show_delay_time": seconds}. An unknown model leaves modelEnum null.
 */
public class ProductUIConfigEntity {
    public String color;
    public SubmitEntryModelEnum modelEnum;
    public int showDelayTime;

    public void parseJsonString(JSONObject json) {
        color = json.optString("color");
        for (SubmitEntryModelEnum model : SubmitEntryModelEnum.values()) {
            if (model.name().equalsIgnoreCase(json.optString("submit_model"))) {
                modelEnum = model;
            }
        }
        showDelayTime = json.optInt("show_delay_time");
    }
}
