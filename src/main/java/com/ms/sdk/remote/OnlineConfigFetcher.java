/*
 * Fetches the remote SDK config on an IO pool thread and reports through the callback on that same
 * thread. It waits briefly for the app key and builds a URL from the init endpoint, package name
 * and version. It then posts all shared and extra parameters. On status 200 it caches the full
 * response and passes on its data field; an empty body, any other status or any thrown error goes
 * to onFailed.
 */
package com.ms.sdk.remote;

import android.content.Context;
import android.text.TextUtils;

import com.ms.sdk.MsSDK;
import com.ms.sdk.request.callback.Callback;
import com.ms.sdk.string.AdsStrTable;
import com.openup.common.CommonConfig;
import com.openup.common.core.constants.CommonKeys;
import com.openup.common.core.util.PublicParams;
import com.openup.common.core.util.RequestHeaders;
import com.openup.common.core.util.ThreadPoolMgr;
import com.openup.common.tool.LogUtil;
import com.openup.common.tool.cache.CacheStore;
import com.openup.common.tool.http.HttpHelper;
import com.openup.common.tool.http.ParamsBuilder;

import org.json.JSONObject;

public class OnlineConfigFetcher {

    public static void fetch(final Callback<String> callback) {
        ThreadPoolMgr.runIoTask(new Runnable() {
            @Override
            public void run() {
                try {
                    long startTime = System.currentTimeMillis();
                    // wait up to 500 ms for the app key to be set
                    boolean appKeyEmpty = TextUtils.isEmpty(PublicParams.params.get(CommonKeys.appKeyName));
                    // The key is checked before each 100 ms sleep. A key that appears at 250 ms is
                    // seen at the 300 ms check, and the loop sleeps once more and exits at about
                    // 400 ms. A key that never appears sends the request with an empty key after
                    // about 500 ms.
                    while (appKeyEmpty && System.currentTimeMillis() - startTime < 500L) {
                        appKeyEmpty = TextUtils.isEmpty(PublicParams.params.get(CommonKeys.appKeyName));
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                        }
                    }

                    String urlForConfig = ServiceEndpoints.getInitUrl() + AdsStrTable.ADS_URL_SPLIT_AND_PKG_EQ
                            + PublicParams.params.get(CommonKeys.packageNameKey)
                            + CommonKeys.separator + PublicParams.params.get(CommonKeys.versionKey);

                    // The same parameter string goes into both the URL query and the POST body.
                    String request = new ParamsBuilder().append(PublicParams.params).append(PublicParams.extraParams)
                            .toString();

                    if (CommonConfig.isDebugEnabled()) {
                        LogUtil.log("getOnlieConfig, request : " + request);
                        LogUtil.log("getOnlieConfig,     url : " + urlForConfig);
                    }

                    LogUtil.log("getOnlieConfig, encoded request : " + request);

                    String fullUrl = urlForConfig + "&" + request;
                    String resp = HttpHelper.post(fullUrl, request, RequestHeaders.build(MsSDK.getContext()));

                    if (TextUtils.isEmpty(resp)) {
                        callback.onFailed(new Exception("no online config"));
                        return;
                    }
                    if (!TextUtils.isEmpty(resp)) {
                        JSONObject respJsonObject = new JSONObject(resp);
                        // optInt gives 0 when status is missing, so such a body counts as a
                        // failure.
                        int status = respJsonObject.optInt(AdsStrTable.ADS_CFG_KEY_NAME_status);
                        if (status != 200){
                            RuntimeException runtimeException = new RuntimeException("app key wrong code: 403" + " status :" + status);
                            callback.onFailed(runtimeException);
                        }else {
                            Context context = MsSDK.getContext();
                            // The whole response, not only its data field, is cached under
                            // ONLINE_CONFIG.
                            CacheStore.save(context, AdsStrTable.ONLINE_CONFIG, resp);
                            String data = respJsonObject.optString(AdsStrTable.ADS_CFG_KEY_NAME_data);
                            callback.onSuccess(data);
                        }

                    } else {
                        callback.onFailed(null);
                    }
                } catch (Throwable e) {
                    // Catches JSON parse errors and anything the HTTP call throws, so they reach
                    // the callback rather than the pool thread.
                    callback.onFailed(new Exception(e));
                }
            }
        });
    }
}
