/*
 * Sends form-encoded POST and multipart upload requests through HttpThread and reports each
 * outcome to an HttpCallback, either as the body of a 200 response or as an error with a code.
 * When a POST fails with UnknownHostException while the network is up, it falls back to
 * HttpDnsManager. A DNS lookup is requested, the domain's server list is read from the DNS map,
 * and the request is re-sent with the domain replaced by one server after another. Each POST
 * overload has its own retry pair, and the header-carrying pair passes its header map through
 * every retry.
 */
package com.zaldavan.sdk.cservice.request;

import android.text.TextUtils;

import com.zaldavan.sdk.cservice.base.http.HttpClientHelper;
import com.zaldavan.sdk.cservice.base.http.HttpResponse;
import com.zaldavan.sdk.cservice.base.http.HttpsClientHelper;
import com.zaldavan.sdk.cservice.base.http.UrlQuery;
import com.zaldavan.sdk.cservice.base.utils.LogUtils;
import com.zaldavan.sdk.cservice.base.utils.NetUtils;
import com.zaldavan.sdk.cservice.base.utils.Utils;
import com.zaldavan.sdk.cservice.userdata.GlobalData;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class HttpRequest {

    /**
     * Only for http
     *
     * @param urlTo
     * @param parms
     * @param callback
     */
    public static void requestHttpByPost(final String urlTo,
                                         final Map<String, String> parms, final HttpCallback<String> callback) {
        HttpThread.execute(new RunWrapper(new Runnable() {
            public void run() {
                // Stays null when parms is null or empty, and that null is what httpPost and any
                // DNS retry receive as the query.
                String postQuery = null;
                if (parms != null && parms.size() > 0) {
                    postQuery = new UrlQuery().addParams(parms).toString();
                }
                int responseCode;
                String body;
                try {
                    HttpResponse response = HttpClientHelper.httpPost(urlTo, postQuery, null);
                    responseCode = response.getResponseCode();
                    body = response.getBody();
                } catch (UnknownHostException e) {
                    // check the network state first
                    if (GlobalData.getContext() != null && NetUtils.isNetworkAvailable(GlobalData.getContext())) {
                        // The network is up, so the failure is treated as name resolution and
                        // handed to the DNS retry, which reports to the callback itself; the
                        // return below keeps this method from reporting a second time.
                        retryRequestByHttpDns(urlTo, postQuery, callback, e);
                    } else if (callback != null) {
                        // Reached when no context is cached or the network is down, and reported
                        // with -104.
                        callback.onResponedFail(e, -104);
                    }
                    return;
                } catch (Throwable t) {
                    if (callback != null) {
                        // Gives -104 only when a context is cached and reports no network; with no
                        // cached context or a live network the code is -102.
                        if (GlobalData.getContext() != null && !NetUtils.isNetworkAvailable(GlobalData.getContext())) {
                            callback.onResponedFail(t, -104);
                        } else {
                            callback.onResponedFail(t, -102);
                        }
                    }
                    return;
                }

                String resultStr = null;
                // Only status 200 counts as success; any other status, for example 204 or 302,
                // reaches onResponedFail with that status itself as the error code.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    resultStr = body;
                }

                if (callback != null) {
                    if (HttpURLConnection.HTTP_OK == responseCode) {
                        callback.onResponseSuccess(resultStr);
                    } else {
                        callback.onResponedFail(
                                new Exception("Url is:" + urlTo),
                                responseCode);
                    }
                }
            }
        }));
    }

    public static void requestUploadByPost(final String urlTo,
            final Map<String, String> parms,
            final List<String> filePaths,
            final HttpCallback<String> callback) {
        HttpThread.execute(new RunWrapper(new Runnable() {
            public void run() {
                try {
                    // Uploads have no DNS fallback, so any exception, UnknownHostException
                    // included, ends in the catch below with -102.
                    HttpResponse response = HttpClientHelper.httpUpload(urlTo, parms, filePaths);
                    int responseCode = response.getResponseCode();
                    String resultStr = null;
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        resultStr = response.getBody();
                        LogUtils.i("requestUploadByPost: code " + responseCode + " result :" + resultStr);
                    } else {
                        LogUtils.i("requestUploadByPost: code " + responseCode + " result :" + resultStr);
                    }

                    if (callback != null) {
                        if (HttpURLConnection.HTTP_OK == responseCode) {
                            callback.onResponseSuccess(resultStr);
                        } else {
                            callback.onResponedFail(new Exception("Url is:" + urlTo), responseCode);
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    if (callback != null) {
                        callback.onResponedFail(t, -102);
                    }
                }
            }
        }));
    }

    /**
     * 该URL是集群多个地址，主要解决dns解析失败问题
     * @param urlTo
     * @param postQuery
     * @param callback
     * @param e
     */
    private static void retryRequestByHttpDns(final String urlTo,
            final String postQuery, final HttpCallback<String> callback, final Exception e) {

        // whether the url domain is empty
        if (TextUtils.isEmpty(HttpDnsManager.getUrlDomain())) {
            // Runs only when HttpDnsManager has no domain yet, and always before the lookup below.
            HttpDnsManager.addDnsMappingServers("", "");
        }

        // need get dns again
        final HttpCallback<String> getDnsCallback = new HttpCallback<String>() {

            @Override
            public void onResponseSuccess(String obj) {
                try {
                    String urlDomain = HttpDnsManager.getUrlDomain();
                    if (TextUtils.isEmpty(urlDomain)) {
                        // The lookup succeeded but still yielded no domain, so the original
                        // UnknownHostException is passed on with -1.
                        callback.onResponedFail(e, -1);
                        return;
                    }

                    ArrayList<String> servers = Utils.getShuffleList(HttpDnsManager.getDnsMap().get(urlDomain));

                    if (servers != null && !servers.isEmpty()) {
                        // Retries begin at index 0, and doRequestByHttpAfterDnsGot moves forward
                        // through servers one entry per failed attempt.
                        doRequestByHttpAfterDnsGot(urlTo, postQuery, urlDomain, 0, callback, servers);
                    } else {
                        callback.onResponedFail(new Exception("HttpRequest has error: "
                                + e.getMessage()), -1);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    callback.onResponedFail(throwable, -1);
                }
            }

            @Override
            public void onResponedFail(Throwable t, int errorCode) {
                // A failed lookup is forwarded unchanged, keeping HttpDnsManager's own error code.
                callback.onResponedFail(t, errorCode);
            }
        };

        // Nothing is re-sent until this lookup calls back, so the retry depends entirely on
        // getDnsCallback.
        HttpDnsManager.callForClientDnsIp(getDnsCallback);
    }

    /**
     * Sends one attempt to servers.get(doTime) and recurses on thrown errors, so doTime must stay
     * below servers.size(); the result goes to the callback exactly once per chain.
     */
    private static void doRequestByHttpAfterDnsGot(String orginalUrl,
            String query, String domain, int doTime, HttpCallback callback,
            ArrayList<String> servers) {

        LogUtils.i("HttpRequest doRequestByHttpAfterDnsGot index is " + doTime);

        String newUrl = orginalUrl.replace(domain, servers.get(doTime));
        LogUtils.i("HttpRequest doRequestByHttpAfterDnsGot url is \n" + newUrl);

        try {
            HttpResponse response;
            if (orginalUrl.startsWith("http://")) {
                response = HttpClientHelper.httpPost(newUrl, query, null);
            } else {
                response = HttpsClientHelper.httpPost(newUrl, query, null);
            }

            int responseCode = response.getResponseCode();
            // A non-200 status ends the chain at once with that status, and only a thrown error
            // moves on to the next server.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                callback.onResponseSuccess(response.getBody());
            } else {
                callback.onResponedFail(new Exception("orginalUrl is:" + orginalUrl
                        + ", newUrl is :" + newUrl), responseCode);
            }
        } catch (Throwable t) {
            if (GlobalData.getContext() != null && NetUtils.isNetworkAvailable(GlobalData.getContext())) {
                String strMsg = t.getMessage();
                // Caps the attempts at three unless this error is a timeout. With 5 servers and
                // non-timeout errors, doTime 0, 1 and 2 are tried, and at 2 the test 3 < min(3,5)
                // fails, so the chain ends; with timeouts, all 5 are tried. The cap is recomputed
                // from each new error.
                int maxCount = 3;
                if (t instanceof SocketTimeoutException
                        || t instanceof TimeoutException) {
                    maxCount = servers.size();
                }
                LogUtils.i(" Throwable in HttpRequest doRequestByHttpAfterDnsGot url is \n"
                        + t.getMessage());

                if (doTime + 1 < Math.min(maxCount, servers.size())) {
                    doRequestByHttpAfterDnsGot(orginalUrl, query, domain,
                            doTime + 1, callback, servers);
                } else {
                    // Only the message of the last error survives, wrapped in a new Exception with
                    // -1.
                    callback.onResponedFail(new Exception(strMsg), -1);
                }
            } else {
                // A missing context or no network stops the chain and reports the raw error with
                // -104.
                callback.onResponedFail(t, -104);
            }
        }
    }

    /**
     * Posts with custom request headers.
     *
     * @param urlTo
     * @param reqParams
     * @param callback
     */
    public static void requestHttpByPost(
            final String urlTo, final Map<String, String> reqParams,
            final Map<String, String> heardMap, final HttpCallback<String> callback) {
        // Works like the first overload, but it also sends heardMap and its DNS fallback keeps
        // those headers on every retry.
        HttpThread.execute(new RunWrapper(new Runnable() {
            public void run() {
                String postQuery = null;
                if (reqParams != null && reqParams.size() > 0) {
                    postQuery = new UrlQuery().addParams(reqParams).toString();
                }
                int responseCode;
                String resultStr = null;
                try {
                    // Sends heardMap as request headers and names "UTF-8" for the request; the
                    // body is read only for status 200.
                    HttpResponse response = HttpClientHelper.httpPost(urlTo, postQuery, heardMap, null, "UTF-8");
                    responseCode = response.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        resultStr = response.getBody();
                    }
                } catch (UnknownHostException e) {
                    // check the network state first
                    if (GlobalData.getContext() != null && NetUtils.isNetworkAvailable(GlobalData.getContext())) {
                        // As in the first overload, a live network routes the failure to the
                        // header-preserving DNS retry, which answers the callback itself.
                        retryRequestByHttpDns2(urlTo, postQuery, heardMap, callback, e);
                    } else if (callback != null) {
                        callback.onResponedFail(e, -104);
                    }
                    return;
                } catch (Throwable t) {
                    if (callback != null) {
                        // Unlike the first overload, every other error here gets -102 whatever the
                        // network state.
                        callback.onResponedFail(t, -102);
                    }
                    return;
                }

                if (callback != null) {
                    if (HttpURLConnection.HTTP_OK == responseCode) {
                        callback.onResponseSuccess(resultStr);
                    } else {
                        callback.onResponedFail(
                                new Exception("Url is :" + urlTo),
                                responseCode);
                    }
                }
            }
        }));
    }

    /**
     * 该URL是集群多个地址，主要解决dns解析失败问题
     * @param urlTo
     * @param requestStr
     * @param callback
     * @param e
     */
    private static void retryRequestByHttpDns2(final String urlTo,
            final String requestStr, final Map<String, String> heardMap,
            final HttpCallback<String> callback, final Exception e) {
        // whether the url domain is empty
        if (TextUtils.isEmpty(HttpDnsManager.getUrlDomain())) {
            HttpDnsManager.addDnsMappingServers("", "");
        }
        // need get dns again
        final HttpCallback<String> getDnsCallback = new HttpCallback<String>() {

            @Override
            public void onResponseSuccess(String obj) {
                try {
                    String urlDomain = HttpDnsManager.getUrlDomain();
                    if (TextUtils.isEmpty(urlDomain)) {
                        // The lookup finished without a domain, so the original
                        // UnknownHostException is reported with -1.
                        callback.onResponedFail(e, -1);
                        return;
                    }

                    ArrayList<String> servers = Utils.getShuffleList(HttpDnsManager.getDnsMap().get(urlDomain));

                    if (servers != null && !servers.isEmpty()) {
                        // Carries heardMap into the retry chain so every re-sent request keeps the
                        // caller's headers.
                        doRequestByHttpAfterDnsGot2(urlTo, requestStr, heardMap,
                                urlDomain, 0, callback, servers);
                    } else {
                        callback.onResponedFail(new Exception(
                                "HttpRequest has error: " + e.getMessage()), -1);
                    }
                } catch (Throwable throwable) {
                    LogUtils.i(" Throwable in HttpRequest retryRequestByHttpDns2 url is \n"
                            + e.getMessage());
                    throwable.printStackTrace();
                    callback.onResponedFail(throwable, -1);
                }
            }

            @Override
            public void onResponedFail(Throwable t, int errorCode) {
                callback.onResponedFail(t, errorCode);
            }
        };

        HttpDnsManager.callForClientDnsIp(getDnsCallback);
    }

    /**
     * Follows doRequestByHttpAfterDnsGot step for step, but always goes through HttpClientHelper
     * with headerMap and "UTF-8", whatever the URL's scheme.
     */
    private static void doRequestByHttpAfterDnsGot2(String orginalUrl,
            String requestStr, Map<String, String> headerMap, String domain,
            int doTime, HttpCallback<String> callback, ArrayList<String> servers) {

        String newUrl = orginalUrl.replace(domain, servers.get(doTime));
        LogUtils
                .i("HttpRequest doRequestByHttpAfterDnsGot2 url is \n"
                        + newUrl);
        try {
            HttpResponse response = HttpClientHelper.httpPost(newUrl,
                    requestStr, headerMap, null, "UTF-8");
            int responseCode = response.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                callback.onResponseSuccess(response.getBody());
            } else {
                callback.onResponedFail(new Exception("orginalUrl is:"
                        + orginalUrl + ", newUrl is :" + newUrl), responseCode);
            }
        } catch (Throwable t) {
            if (GlobalData.getContext() != null && NetUtils.isNetworkAvailable(GlobalData.getContext())) {
                String strMsg = t.getMessage();
                int maxCount = 3;
                if (t instanceof SocketTimeoutException
                        || t instanceof TimeoutException) {
                    maxCount = servers.size();
                }
                // Uses the same cap: at most three servers for non-timeout errors, and up to all
                // of servers for timeouts.
                if (doTime + 1 < Math.min(maxCount, servers.size())) {
                    doRequestByHttpAfterDnsGot2(orginalUrl, requestStr,
                            headerMap, domain, doTime + 1, callback, servers);
                } else {
                    callback.onResponedFail(new Exception(strMsg), -1);
                }
            } else {
                callback.onResponedFail(t, -104);
            }
        }
    }

}
