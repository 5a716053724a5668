/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * the key of the cached attribution id, and the charset of encoded values.
 */
package com.openup.common.keys;

public class KeyValidator {
    public static final String cacheKey = "adjust_id";
    public static final String encoding = "UTF-8";
    public static final String CHARSET = encoding;
}
