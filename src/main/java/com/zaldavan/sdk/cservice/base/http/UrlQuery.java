package com.zaldavan.sdk.cservice.base.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds a form-encoded query, "k1=v1&k2=v2", each key and value URL-encoded.
 */
public class UrlQuery {
    private final StringBuilder query = new StringBuilder();

    public UrlQuery addParams(Map<String, String> params) {
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    @Override
    public String toString() {
        return query.toString();
    }
}
