/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * the headers of a request: form body, and the app's package as user agent.
 */
package com.openup.common.core.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class RequestHeaders {
    public static Map<String, String> build(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        headers.put("User-Agent", context == null ? "mssdk" : context.getPackageName());
        return headers;
    }
}
