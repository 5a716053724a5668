package com.zaldavan.sdk.cservice.base.http;

import java.io.IOException;
import java.net.Proxy;

/**
 * POST for https URLs. HttpURLConnection speaks TLS with the platform's trust store, so this is
 * the same request as HttpClientHelper's.
 */
public class HttpsClientHelper {
    public static HttpResponse httpPost(String url, String postQuery, Proxy proxy) throws IOException {
        return HttpClientHelper.httpPost(url, postQuery, proxy);
    }
}
