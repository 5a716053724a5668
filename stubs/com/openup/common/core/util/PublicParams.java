/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * the params sent with every request (params) and extra ones (extraParams).
 */
package com.openup.common.core.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PublicParams {
    public static final Map<String, String> params = new ConcurrentHashMap<>();
    public static final Map<String, String> extraParams = new ConcurrentHashMap<>();

    public static void putParam(String key, String value) {
        params.put(key, value);
    }

    public static void put(String key, String value) {
        extraParams.put(key, value);
    }
}
