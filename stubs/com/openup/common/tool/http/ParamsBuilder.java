/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * builds a URL-encoded form ("k1=v1&k2=v2") from maps of params.
 */
package com.openup.common.tool.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class ParamsBuilder {
    private final StringBuilder form = new StringBuilder();

    public ParamsBuilder append(Map<String, String> params) {
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    @Override
    public String toString() {
        return form.toString();
    }
}
