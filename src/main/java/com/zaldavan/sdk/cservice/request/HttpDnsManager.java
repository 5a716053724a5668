package com.zaldavan.sdk.cservice.request;

import android.text.TextUtils;

import com.zaldavan.sdk.BuildConfig;
import com.zaldavan.sdk.cservice.base.http.HttpClientHelper;
import com.zaldavan.sdk.cservice.base.http.HttpResponse;

import org.json.JSONArray;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fallback servers of the API domain, for when its name cannot be resolved. They come from
 * BuildConfig.CSERVICE_DNS_URL (a JSON array of hosts for BuildConfig.CSERVICE_DOMAIN); with no
 * DNS URL there are none, and HttpRequest reports the original error.
 */
public class HttpDnsManager {
    private static volatile String sUrlDomain;
    private static final Map<String, List<String>> sDnsMap = new ConcurrentHashMap<>();

    public static String getUrlDomain() {
        return sUrlDomain;
    }

    public static Map<String, List<String>> getDnsMap() {
        return sDnsMap;
    }

    /** servers: comma-separated hosts standing for domain; an empty domain or list adds nothing. */
    public static void addDnsMappingServers(String domain, String servers) {
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(servers)) {
            return;
        }
        sDnsMap.put(domain, Arrays.asList(servers.split(",")));
        sUrlDomain = domain;
    }

    /** Asks the DNS URL for the domain's hosts, on the calling thread. */
    public static void callForClientDnsIp(HttpCallback<String> callback) {
        if (TextUtils.isEmpty(BuildConfig.CSERVICE_DNS_URL)) {
            callback.onResponseSuccess("");
            return;
        }
        try {
            HttpResponse response = HttpClientHelper.httpPost(BuildConfig.CSERVICE_DNS_URL, "domain=" + BuildConfig.CSERVICE_DOMAIN, null);
            if (response.getResponseCode() != HttpURLConnection.HTTP_OK) {
                callback.onResponedFail(new Exception("dns answered " + response.getResponseCode()), response.getResponseCode());
                return;
            }
            JSONArray hosts = new JSONArray(response.getBody());
            List<String> servers = new ArrayList<>();
            for (int i = 0; i < hosts.length(); i++) {
                servers.add(hosts.getString(i));
            }
            addDnsMappingServers(BuildConfig.CSERVICE_DOMAIN, TextUtils.join(",", servers));
            callback.onResponseSuccess(response.getBody());
        } catch (Throwable t) {
            callback.onResponedFail(t, -102);
        }
    }
}
