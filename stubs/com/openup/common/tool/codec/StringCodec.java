/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * encodes a string as URL-safe Base64 without padding.
 */
package com.openup.common.tool.codec;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class StringCodec {
    public static String encode(String value) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }
}
