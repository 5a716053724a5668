/*
 * Wraps each customer-service server call as a static method that builds a query string from
 * getCommonValue plus call-specific parameters, posts it through HttpRequest, and turns the JSON
 * reply into a typed result on a RequestCallback. Most reply handlers read code, success and
 * message and report onFail when code is not 200 or success is false. Transport failures pass
 * through with the transport's error number, and exceptions thrown while parsing are reported from
 * a catch block. getExistNewReply keeps static state, a listener list and a last-call time, so one
 * request per minute is fanned out to every registered listener through notifyNewReplayCallback.
 * uploadPics alone sends files as a multipart upload instead of a bare query string.
 */
package com.zaldavan.sdk.cservice.business;

import android.content.Context;
import android.text.TextUtils;

import com.zaldavan.sdk.BuildConfig;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.base.utils.CpLog;
import com.zaldavan.sdk.cservice.base.utils.DeviceInfoHelper;
import com.zaldavan.sdk.cservice.base.utils.LogUtils;
import com.zaldavan.sdk.cservice.data.FaqDetail;
import com.zaldavan.sdk.cservice.data.FaqItem;
import com.zaldavan.sdk.cservice.data.FaqTypeItem;
import com.zaldavan.sdk.cservice.data.HistoryItem;
import com.zaldavan.sdk.cservice.data.OrderDetail;
import com.zaldavan.sdk.cservice.data.Picture;
import com.zaldavan.sdk.cservice.data.ProductUIConfigEntity;
import com.zaldavan.sdk.cservice.data.SystemMsgDetailEntity;
import com.zaldavan.sdk.cservice.data.SystemMsgEntity;
import com.zaldavan.sdk.cservice.data.SystemNoticeItem;
import com.zaldavan.sdk.cservice.listener.CSSExistNewReplyCallback;
import com.zaldavan.sdk.cservice.request.HttpCallback;
import com.zaldavan.sdk.cservice.request.HttpRequest;
import com.zaldavan.sdk.cservice.request.URLConstant;
import com.zaldavan.sdk.cservice.userdata.AASHelper;
import com.zaldavan.sdk.cservice.userdata.GlobalData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All request methods return as soon as the request is handed to HttpRequest; results reach the
 * caller only through the callback passed in, never as a return value.
 */
public class BusinessRequest {

    /**
     * Wall-clock time in milliseconds of the last request getExistNewReply actually sent. The
     * value 0 means none has been sent yet, and the throttle check treats that as not limited.
     */
    private static AtomicLong existIsCalledLastTime = new AtomicLong(0);
    /**
     * Listeners registered through getExistNewReply. Each is added at most once, and nothing in
     * this class removes them, so every later result reaches all of them. A CopyOnWriteArrayList
     * lets notifyNewReplayCallback iterate over a snapshot while another thread registers a new
     * listener.
     */
    private static List<CSSExistNewReplyCallback> newReplyCallBacks = new CopyOnWriteArrayList<>();

    /**
     * 是否存在工单记录
     *
     * @param callback true 存在 false 不存在
     */
    public static void getExistRecord(final RequestCallback<Boolean> callback) {
        // The common parameters are the whole query, and the body passed to requestHttpByPost is
        // null, so everything the server receives travels in the URL.
        String url = URLConstant.existRecord() + "?" + BusinessRequest.getCommonValue();
        LogUtils.i("getExistRecord url is " + url);
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponseSuccess(String result) {
                LogUtils.i("getExistRecord result is " + result);
                try {
                    JSONObject resultObject = new JSONObject(result);
                    // getInt, getBoolean and getString throw when a key is missing or has the
                    // wrong type, so a reply without code, success or message ends in the catch
                    // below rather than in either callback branch.
                    int code = resultObject.getInt("code");

                    boolean isSuccess = resultObject.getBoolean("success");
                    String message = resultObject.getString("message");

                    // data and existRecord are read before the status check. A failure reply with
                    // no data object therefore throws here and is reported by the catch, without
                    // the server's message.
                    JSONObject jsonObject = resultObject.getJSONObject("data");
                    String exist = jsonObject.optString("existRecord");
                    if (code != 200 || !isSuccess) {
                        callback.onFail(message, code);
                        return;
                    } else {
                        // Only the exact string "Y" counts as an existing record. "N", any other
                        // value, or a missing key (for which optString returns an empty string)
                        // all report false.
                        if (exist.equals("Y")) {
                            callback.onSuccess(true);
                        }
                        else {
                            callback.onSuccess(false);
                        }
                    }
                } catch (Throwable e) {
                    LogUtils.w("getFaqDetail has error :" + e.getMessage(), e);
                    // This catch reports error code 0, while the other request methods report -100
                    // for the same kind of parse failure.
                    callback.onFail(e.getMessage(), 0);
                }
            }

            @Override
            public void onResponedFail(Throwable t, int errorNo) {
                // Transport-level failures forward the throwable's message and the error number
                // exactly as HttpRequest supplied them.
                callback.onFail(t.getMessage(), errorNo);
            }
        });
    }

    public static void getSystemMsgDetail(String message_id, final RequestCallback<SystemMsgDetailEntity> callback) {
        // message_id is placed first in the query and appended as given, without URL encoding, so
        // the caller must pass a value that is already safe in a query string.
        String url = URLConstant.getSystemMsgDetail() + "?message_id=" + message_id + "&" + BusinessRequest.getCommonValue();
        LogUtils.i("getSystemMsgDetail : " + url);
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponseSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    boolean isSuccess = jsonObject.getBoolean("success");

                    // The reply must contain data.message. It is parsed into the entity before the
                    // status is checked, so a missing object throws and the catch reports -100
                    // even when the server also returned an error code.
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    JSONObject infoJsonObject = dataJsonObject.getJSONObject("message");
                    SystemMsgDetailEntity systemMsgDetail = new SystemMsgDetailEntity();
                    systemMsgDetail.parseJsonString(infoJsonObject);
                    if (code != 200 || !isSuccess) {
                        // The failure path passes an empty message here, not the server's message
                        // field, so callers get only the code.
                        callback.onFail("", code);
                        return;
                    }
                    callback.onSuccess(systemMsgDetail);
                } catch (Throwable e) {
                    LogUtils.w("getSystemMsgDetail has error :" + e.getMessage(), e);
                    callback.onFail(e.getMessage(), -100);
                }

            }

            @Override
            public void onResponedFail(Throwable t, int errorNo) {
                callback.onFail(t.getMessage(), errorNo);
            }
        });
    }

    /**
     * Fetches the types offered when submitting a question. The endpoint differs from
     * getFaqTypeList, but the reply is parsed the same way, into a list of FaqTypeItem.
     */
    public static void getSubmitFaqTypeList(final RequestCallback<List<FaqTypeItem>> callback) {
        String url = URLConstant.getSubmitTypeList() + "?" + BusinessRequest.getCommonValue();
        LogUtils.i("getSubmitFaqTypeList url is " + url);
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponseSuccess(String result) {
                LogUtils.i("getSubmitFaqTypeList result is " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    boolean isSuccess = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");
                    List<FaqTypeItem> faqTypeItems = new ArrayList<>();
                    // data is optional here. When it is absent and the status is good, the caller
                    // receives an empty list rather than a failure.
                    if (jsonObject.has("data")) {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                        // If data is present it must hold a types array, otherwise getJSONArray
                        // throws and the catch reports -100.
                        JSONArray jsonArray = dataJsonObject.getJSONArray("types");
                        // Items are parsed and added in the order the server lists them, so the
                        // list order matches the reply.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectTemp = jsonArray.getJSONObject(i);
                            FaqTypeItem faqTypeItem = new FaqTypeItem();
                            faqTypeItem.parseJsonString(jsonObjectTemp);
                            faqTypeItems.add(faqTypeItem);
                        }
                    }
                    if (code != 200 || !isSuccess) {
                        callback.onFail(message, code);
                        return;
                    } else {
                        callback.onSuccess(faqTypeItems);
                    }
                } catch (Throwable e) {
                    LogUtils.w("getSubmitFaqTypeList has error :" + e.getMessage(), e);
                    callback.onFail(e.getMessage(), -100);
                }
            }

            @Override
            public void onResponedFail(Throwable t, int errorNo) {
                LogUtils.i("faqTypelist onResponedFail is " + errorNo + " error " + t.getMessage());
                callback.onFail(t.getMessage(), errorNo);
            }
        });

    }

    public static void getSystemNoticeList(final RequestCallback<ArrayList<SystemNoticeItem>> callback) {
        // Requests the notice list using only the common parameters as the query.
        String url = URLConstant.noticeList() + "?" + BusinessRequest.getCommonValue();
        LogUtils.i("getSystemNoticeList : " + url);

        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponseSuccess(String result) {
                LogUtils.i("getSystemNoticeList result is " + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    boolean isSuccess = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");

                    // Unlike the FAQ list calls, data and its notices array are required here. A
                    // reply missing either reaches the catch with -100, even when the server's
                    // code already signalled an error.
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = dataJsonObject.getJSONArray("notices");
                    ArrayList<SystemNoticeItem> systemNoticeList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectTemp = jsonArray.getJSONObject(i);
                        SystemNoticeItem systemNoticeItem = new SystemNoticeItem();
                        systemNoticeItem.parseJsonString(jsonObjectTemp);
                        systemNoticeList.add(systemNoticeItem);
                    }
                    if (code != 200 || !isSuccess) {
                        callback.onFail(message, code);
                        return;
                    } else {
                        callback.onSuccess(systemNoticeList);
                    }
                } catch (Throwable e) {
                    LogUtils.w("getSystemNoticeList has error :" + e.getMessage(), e);
                    callback.onFail(e.getMessage(), -100);
                }
            }

            @Override
            public void onResponedFail(Throwable t, int errorNo) {
                callback.onFail(t.getMessage(), errorNo);
            }
        });
    }

    public static void getProductUIConfig(final RequestCallback<ProductUIConfigEntity> callback) {
        // Requests the product UI configuration using only the common parameters.
        String url = URLConstant.getProductUIConfig() + "?" + BusinessRequest.getCommonValue();
        LogUtils.i("getProductUIConfig : " + url);
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponseSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    boolean isSuccess = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");

                    // The whole data object, not a nested field, is handed to
                    // ProductUIConfigEntity for parsing, and this happens before the status check.
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    ProductUIConfigEntity productUIConfigEntity = new ProductUIConfigEntity();
                    productUIConfigEntity.parseJsonString(dataJsonObject);
                    if (code != 200 || !isSuccess) {
                        callback.onFail(message, code);
                        return;
                    }
                    callback.onSuccess(productUIConfigEntity);
                } catch (Throwable e) {
                    LogUtils.w("getProductUIConfig has error :" + e.getMessage(), e);
                    callback.onFail(e.getMessage(), -100);
                }

            }

            @Override
            public void onResponedFail(Throwable t, int errorNo) {
                callback.onFail(t.getMessage(), errorNo);
            }
        });
    }

    public static void getSystemMsgList(final RequestCallback<ArrayList<SystemMsgEntity>> callback) {
        // Requests the system message list, which the server returns under data.messages.
        String url = URLConstant.systemMsgList() + "?" + BusinessRequest.getCommonValue();
        LogUtils.i("getSystemMsgList : " + url);

        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponseSuccess(String result) {
                LogUtils.i("getSystemMsgList result is " + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    boolean isSuccess = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");

                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    // The messages array is required. An empty array with a good status yields an
                    // empty list through onSuccess.
                    JSONArray jsonArray = dataJsonObject.getJSONArray("messages");
                    ArrayList<SystemMsgEntity> systemMsgList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectTemp = jsonArray.getJSONObject(i);
                        SystemMsgEntity systemMsgEntity = new SystemMsgEntity();
                        systemMsgEntity.parseJsonString(jsonObjectTemp);
                        systemMsgList.add(systemMsgEntity);
                    }
                    if (code != 200 || !isSuccess) {
                        callback.onFail(message, code);
                        return;
                    } else {
                        callback.onSuccess(systemMsgList);
                    }
                } catch (Throwable e) {
                    LogUtils.w("getSystemMsgList has error :" + e.getMessage(), e);
                    callback.onFail(e.getMessage(), -100);
                }
            }

            @Override
            public void onResponedFail(Throwable t, int errorNo) {
                callback.onFail(t.getMessage(), errorNo);
            }
        });
    }

    public static void getHistoryList(final int statusType, final RequestCallback<ArrayList<HistoryItem>> callback) {
        // status_type is appended after the common parameters as the decimal form of the int, for
        // example 2 becomes "&status_type=2".
        String url = URLConstant.getFqaHistory() + "?" + BusinessRequest.getCommonValue() + "&status_type=" + statusType;
        LogUtils.i("getHistoryList" + url);
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponseSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    boolean isSuccess = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");

                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    // History entries come from data.questions, the same key getFaqList reads, but
                    // each element is parsed as a HistoryItem.
                    JSONArray jsonArray = dataJsonObject.getJSONArray("questions");
                    ArrayList<HistoryItem> historyList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectTemp = jsonArray.getJSONObject(i);
                        HistoryItem historyItem = new HistoryItem();
                        historyItem.parseJsonString(jsonObjectTemp);
                        historyList.add(historyItem);
                    }
                    if (code != 200 || !isSuccess) {
                        callback.onFail(message, code);
                        return;
                    } else {
                        callback.onSuccess(historyList);
                    }
                } catch (Throwable e) {
                    LogUtils.w("getHistoryList has error :" + e.getMessage(), e);
                    callback.onFail(e.getMessage(), -100);
                }

            }

            @Override
            public void onResponedFail(Throwable t, int errorNo) {
                callback.onFail(t.getMessage(), errorNo);
            }
        });
    }


    public static void getDetail(long questionId, final RequestCallback<OrderDetail> callback) {
        // questionId is a long and is appended in decimal form after the common parameters.
        String url = URLConstant.getOderDetail() + "?" + BusinessRequest.getCommonValue() + "&questionId=" + questionId;
        LogUtils.i("getDetail url : " + url);
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponseSuccess(String result) {
                LogUtils.i("getDetail onResponseSuccess : " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    boolean isSuccess = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");
                    // The whole data object is parsed into one OrderDetail before the status is
                    // checked.
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    OrderDetail orderDetail = new OrderDetail();
                    orderDetail.parseJsonString(dataJsonObject);
                    if (code != 200 || !isSuccess) {
                        callback.onFail(message, code);
                        return;
                    } else {
                        callback.onSuccess(orderDetail);
                    }
                } catch (Throwable e) {
                    LogUtils.w("getDetail has error :" + e.getMessage(), e);
                    callback.onFail(e.getMessage(), -100);
                }

            }

            @Override
            public void onResponedFail(Throwable t, int errorNo) {
                LogUtils.i("getDetail onResponedFail : code " + errorNo + " msg " + t.getMessage());
                callback.onFail(t.getMessage(), errorNo);
            }
        });

    }

    public static void feedBackN(Context context,
                                 String questionId,
                                 List<Picture> pics,
                                 List<Picture> videos,
                                 List<Picture> cancelPics,
                                 int typeId,
                                 String type,
                                 String content,
                                 final RequestCallback<String> callback) {
        // type_id is left empty when typeId is -1, for example "&type_id=" instead of
        // "&type_id=5". type is appended as given, and spaces in the device model become hyphens,
        // so "Pixel 7" is sent as "Pixel-7".
        String url = URLConstant.feedbackNew() + "?" + BusinessRequest.getCommonValue()
                + "&accept_media=Y" + "&type_id=" + (typeId == -1 ? "" : typeId)
                + "&type=" + type
                + "&device_model=" + DeviceInfoHelper.getBuildModel().replace(" ", "-");
        // content is URL-encoded twice. For example "a b" first becomes "a+b", then "a%2Bb". A
        // null content throws inside encode, the empty catch swallows it, and the content
        // parameter is left out.
        try {
            url += "&content=" + URLEncoder.encode(URLEncoder.encode(content, "UTF-8"), "UTF-8");
        } catch (Exception e) {
        }

        // questionId is added only when it is neither null nor empty, so an empty value leaves the
        // parameter out entirely.
        if (!TextUtils.isEmpty(questionId)) {
            url += "&questionId=" + questionId;
        }

        // pics, videos and cancelPics must not be null. Each empty list is skipped, which also
        // keeps list2String from being called with an empty list, since it requires at least one
        // element.
        if (!pics.isEmpty()) {
            url += "&pics=" + list2String(pics);
        }

        if (!videos.isEmpty()) {
            url += "&videos=" + list2String(videos);
        }

        if (!cancelPics.isEmpty()) {
            url += "&cancelPics=" + list2String(cancelPics);
        }

        // The device fields are appended last, after all feedback parameters, and the finished URL
        // is logged before it is posted.
        url = addDeviceInfoInUrl(context, url);
        LogUtils.i("feedBackN request url is " + url);
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponseSuccess(String result) {
                LogUtils.i("feedBackN onResponseSuccess result is " + result);
                try {
                    // Only the code field is read. Success and message are ignored, and any code but
                    // 200 is reported with a fixed "feedback error " message.
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");

                    if (code != 200 && code != 403) {
                        callback.onFail("feedback error ", code);
                    } else if (code == 403) {
                        callback.onFail("feedback error ", 403);
                    } else {
                        // On success the raw reply string is passed back unparsed, so any fields
                        // the caller needs must be read from it by the caller.
                        callback.onSuccess(result);
                    }
                } catch (Throwable e) {
                    LogUtils.w("feedBackN has error :" + e.getMessage(), e);
                    callback.onFail(e.getMessage(), -100);
                }
            }

            @Override
            public void onResponedFail(Throwable t, int errorNo) {
                LogUtils.i("feedBackN onResponedFail code: " + errorNo + " msg :" + t.getMessage());
                // Transport failures are logged with their code and then forwarded unchanged.
                callback.onFail(t.getMessage(), errorNo);
            }
        });
    }

    /**
     * Stores fileName under mediaId. A second call with the same mediaId replaces the earlier
     * name, because HashMap keeps one value per key.
     */
    private static void addMediaInfo(HashMap<String, String> map, String mediaId, String fileName) {
        map.put(mediaId, fileName);
    }

    private static String addDeviceInfoInUrl(Context context, String urlOri) {
        // memory, memory_used and net_type are appended as the helper returns them, without
        // encoding. Only cpu_model is encoded, and like feedback content it is encoded twice.
        String url = urlOri + "&memory=" + DeviceInfoHelper.getTotalMemory(context);
        url += "&memory_used=" + DeviceInfoHelper.getAvailMemory(context);
        url += "&net_type=" + DeviceInfoHelper.getNetWorkType(context);
        // If the CPU string cannot be encoded, for example when it is null, the exception is
        // swallowed and cpu_model is left out while the other device fields remain.
        try {
            url += "&cpu_model=" + URLEncoder.encode(URLEncoder.encode(DeviceInfoHelper.getCpuInfo(), "UTF-8"), "UTF-8");
        } catch (Exception e) {
        }
        return url;
    }

    /**
     * Joins each picture's name with commas, for example names "a.jpg" and "b.png" give
     * "a.jpg,b.png". The names are not URL-encoded.
     */
    private static String list2String(List<Picture> pictures) {

        StringBuilder sb = new StringBuilder();

        for (Picture picture : pictures) {
            sb.append(picture.getPicName()).append(",");
        }

        String result = sb.toString();

        // This drops the trailing comma, so the list must have at least one element. For an empty
        // list, substring(0, -1) throws StringIndexOutOfBoundsException.
        result = result.substring(0, result.length() - 1);

        return result;
    }

    public static void delete(String questionId, final RequestCallback<String> callback) {
        // questionId is appended raw after the common parameters, and this call does not log its
        // URL.
        String url = URLConstant.deleteWorkOrder() + "?" + BusinessRequest.getCommonValue() + "&questionId=" + questionId;
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponseSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    boolean isSuccess = jsonObject.getBoolean("success");
                    // Only code and success are read. Failures report the fixed text "fail" with
                    // the server code, and success reports the literal "success".
                    if (code != 200 || !isSuccess) {
                        callback.onFail("fail", code);
                        return;
                    } else {
                        callback.onSuccess("success");
                    }
                } catch (Throwable e) {
                    LogUtils.w("delete has error :" + e.getMessage(), e);
                    callback.onFail(e.getMessage(), -100);
                }
            }

            @Override
            public void onResponedFail(Throwable t, int errorNo) {
                callback.onFail(t.getMessage(), errorNo);
            }
        });
    }

    public static void fqaFinish(String questionId, final RequestCallback<String> callback) {
        // Uses the same reply handling as delete, but against the endpoint that marks the question
        // as finished.
        String url = URLConstant.feedbackFinish() + "?" + BusinessRequest.getCommonValue() + "&questionId=" + questionId;
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponseSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    boolean isSuccess = jsonObject.getBoolean("success");
                    if (code != 200 || !isSuccess) {
                        callback.onFail("fail", code);
                        return;
                    } else {
                        callback.onSuccess("success");
                    }
                } catch (Throwable e) {
                    LogUtils.w("fqaFinish has error :" + e.getMessage(), e);
                    callback.onFail(e.getMessage(), -100);
                }
            }

            @Override
            public void onResponedFail(Throwable t, int errorNo) {
                callback.onFail(t.getMessage(), errorNo);
            }
        });
    }

    public static void evaluateWorkOrder(String questionId, boolean help, final RequestCallback<String> callback) {
        // The flag is sent as lowercase "y" or "n" in the satisfied parameter, for example help ==
        // true adds "&satisfied=y".
        String helpValue = help ? "y" : "n";
        String url = URLConstant.evaluate() + "?" + BusinessRequest.getCommonValue() + "&questionId=" + questionId + "&satisfied=" + helpValue;
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponseSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    boolean isSuccess = jsonObject.getBoolean("success");
                    if (code != 200 || !isSuccess) {
                        callback.onFail("fail", code);
                        return;
                    } else {
                        callback.onSuccess("success");
                    }
                } catch (Throwable e) {
                    LogUtils.w("evaluateWorkOrder has error :" + e.getMessage(), e);
                    callback.onFail(e.getMessage(), -100);
                }
            }

            @Override
            public void onResponedFail(Throwable t, int errorNo) {
                callback.onFail(t.getMessage(), errorNo);
            }
        });
    }

    public static void uploadPics(final List<String> files, final RequestCallback<Map<String, List<Picture>>> callback) {
        // The bare upload URL is used with no common query string. Only gameGuestId and token are
        // sent, as form parameters next to the files.
        String url = URLConstant.uploadPic();
        LogUtils.i("uploadPics  url is " + url);
        Map<String, String> params = new HashMap<>();
        params.put("gameGuestId", GlobalData.getAasGgid());
        params.put("token", GlobalData.getAlyToken());
        // Every path in files is uploaded in one request, and the response pairs server names back
        // to these paths by position.
        HttpRequest.requestUploadByPost(url, params, files, new HttpCallback<String>() {
            @Override
            public void onResponseSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    boolean isSuccess = jsonObject.getBoolean("success");

                    List<Picture> resultPics = new ArrayList<>();
                    List<Picture> resultVideos = new ArrayList<>();
                    JSONObject dataDict = jsonObject.getJSONObject("data");
                    // Each returned name is paired with the local file path at the same index in
                    // files, the videos' after the pictures'. The number of files must be at least
                    // the number of names the server returns, or files.get throws and the catch
                    // reports -100.
                    if (dataDict.has(Constants.JSON_PICNAME)) {
                        // If the key is present its value must be an array. Each entry is
                        // converted with toString, so non-string entries become their JSON text.
                        JSONArray picInfoArray = dataDict.getJSONArray(Constants.JSON_PICNAME);
                        for (int index = 0; index < picInfoArray.length(); index++) {
                            Picture picture = new Picture();
                            picture.setPicName(picInfoArray.get(index).toString());
                            picture.setUrl(files.get(index));
                            resultPics.add(picture);
                        }
                    }
                    if (dataDict.has(Constants.JSON_VIDEONAME)) {
                        JSONArray videoInfoArray = dataDict.getJSONArray(Constants.JSON_VIDEONAME);
                        for (int index = 0; index < videoInfoArray.length(); index++) {
                            Picture picture = new Picture();
                            picture.setPicName(videoInfoArray.get(index).toString());
                            // Videos are matched to files after the pictures. For example, with
                            // files [p1, p2, v1] and two picture names, the first video name pairs
                            // with files.get(2 + 0), which is v1.
                            picture.setUrl(files.get(resultPics.size() + index));
                            resultVideos.add(picture);
                        }
                    }

                    Map<String, List<Picture>> map = new HashMap<>();
                    // Only lists that are not empty are stored, so callers must handle an absent
                    // key rather than an empty list. If the server returns neither key, a
                    // successful call delivers an empty map.
                    if (!resultVideos.isEmpty()) {
                        map.put(Constants.JSON_VIDEONAME, resultVideos);
                    }
                    if (!resultPics.isEmpty()) {
                        map.put(Constants.JSON_PICNAME, resultPics);
                    }

                    // The status is checked only after the map is built, so a failed upload still
                    // needs a well-formed data object. Otherwise the catch reports -100 instead of
                    // the server code.
                    if (code != 200 || !isSuccess) {
                        callback.onFail("fail", code);
                    } else {
                        callback.onSuccess(map);
                    }
                    // This log line runs after the callback has returned, so it still runs when
                    // the callback itself completes normally.
                    LogUtils.i(" uploadPics onResponseSuccess: result" + result);
                } catch (Throwable e) {
                    LogUtils.i(" uploadPics onResponseSuccess: error " + e.getMessage());
                    callback.onFail(e.getMessage(), -100);
                }
            }

            @Override
            public void onResponedFail(Throwable t, int errorNo) {
                callback.onFail(t.getMessage(), errorNo);
            }
        });

    }


    public static void getFaqList(String tagId, final RequestCallback<List<FaqItem>> callback) {
        // tagId is appended raw as type_id, and support_html=Y is added to every request.
        String url = URLConstant.getFaqList() + "?" + BusinessRequest.getCommonValue() + "&type_id=" + tagId + "&support_html=Y";
        LogUtils.i("faqlist url is " + url);
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponseSuccess(String result) {
                LogUtils.i("faqlist result is " + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    boolean isSuccess = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");

                    List<FaqItem> faqList = new ArrayList<>();
                    if (jsonObject.has("data")) {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                        // When data is present it must contain a questions array. Each element
                        // becomes a FaqItem in server order.
                        JSONArray jsonArray = dataJsonObject.getJSONArray("questions");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectTemp = jsonArray.getJSONObject(i);
                            FaqItem faqItem = new FaqItem();
                            faqItem.parseJsonString(jsonObjectTemp);
                            faqList.add(faqItem);
                        }
                    }
                    if (code != 200 || !isSuccess) {
                        callback.onFail(message, code);
                        return;
                    } else {
                        callback.onSuccess(faqList);
                    }
                } catch (Throwable e) {
                    LogUtils.w("getFaqList has error :" + e.getMessage(), e);
                    callback.onFail(e.getMessage(), -100);
                }
            }

            @Override
            public void onResponedFail(Throwable t, int errorNo) {
                LogUtils.i("faqlist onResponedFail is " + errorNo + " error " + t.getMessage());
                callback.onFail(t.getMessage(), errorNo);
            }
        });
    }


    public static void getFaqTypeList(final RequestCallback<List<FaqTypeItem>> callback) {
        // Fetches the FAQ category list from getTypeList. Same parsing rules as
        // getSubmitFaqTypeList, including the optional data object.
        String url = URLConstant.getTypeList() + "?" + BusinessRequest.getCommonValue();
        LogUtils.i("faqTypelist url is " + url);

        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponseSuccess(String value) {
                LogUtils.i("faqTypelist resutl is " + value);
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    int code = jsonObject.getInt("code");
                    boolean isSuccess = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");

                    List<FaqTypeItem> faqItemList = new ArrayList<>();
                    if (jsonObject.has("data")) {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = dataJsonObject.getJSONArray("types");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectTemp = jsonArray.getJSONObject(i);
                            FaqTypeItem faqTypeItem = new FaqTypeItem();
                            faqTypeItem.parseJsonString(jsonObjectTemp);
                            faqItemList.add(faqTypeItem);
                        }
                    }
                    if (code != 200 || !isSuccess) {
                        // This branch has no return, unlike its siblings, but nothing follows the
                        // if statement, so the outcome is the same.
                        callback.onFail(message, code);
                    } else {
                        callback.onSuccess(faqItemList);
                    }
                } catch (Throwable e) {
                    LogUtils.w("getFaqList has error :" + e.getMessage(), e);
                    callback.onFail(e.getMessage(), -100);
                }
            }

            @Override
            public void onResponedFail(Throwable t, int errorNo) {
                LogUtils.i("faqTypelist onResponedFail is " + errorNo + " error " + t.getMessage());
                callback.onFail(t.getMessage(), errorNo);
            }
        });
    }

    public static void getFaqMatchList(String content, final RequestCallback<List<FaqItem>> callback) {
        String url = "";
        try {
            // content is URL-encoded once here, not twice as in feedBackN. Only
            // UnsupportedEncodingException is caught, so a null content throws
            // NullPointerException out of this method before any request is sent.
            String encodedContent = URLEncoder.encode(content, "utf-8");
            url = URLConstant.getFaqMatch() + "?" + BusinessRequest.getCommonValue() + "&content=" + encodedContent;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        LogUtils.i("getFaqMatchList url is " + url);

        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponseSuccess(String result) {
                try {
                    LogUtils.i("getFaqMatchList onResponseSuccess result is " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    boolean isSuccess = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");

                    List<FaqItem> faqList = new ArrayList<>();
                    if (jsonObject.has("data")) {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                        // Matches are read from data.faqs, not from the questions key that
                        // getFaqList uses.
                        JSONArray jsonArray = dataJsonObject.getJSONArray("faqs");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectTemp = jsonArray.getJSONObject(i);
                            FaqItem faqItem = new FaqItem();
                            faqItem.parseJsonString(jsonObjectTemp);
                            faqList.add(faqItem);
                        }
                    }
                    if (code != 200 || !isSuccess) {
                        callback.onFail(message, code);
                        return;
                    } else {
                        callback.onSuccess(faqList);
                    }
                } catch (Throwable e) {
                    LogUtils.i("getFaqMatchList onResponseSuccess has error  is " + e.getMessage());
                    callback.onFail(e.getMessage(), -100);
                }
            }

            @Override
            public void onResponedFail(Throwable t, int errorNo) {
                LogUtils.i("getFaqMatchList onResponedFail  " + t.getMessage() + " code " + errorNo);
                callback.onFail(t.getMessage(), errorNo);
            }
        });
    }


    public static void getFaqDetail(final Context context, String faqId, final RequestCallback<FaqDetail> callback) {
        // faqId is appended raw. The context is kept only so FaqDetail can use it while parsing.
        String url = URLConstant.getFaqDetail() + "?" + BusinessRequest.getCommonValue() + "&faqId=" + faqId;
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponseSuccess(String result) {
                LogUtils.i("faqdetail result is " + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    boolean isSuccess = jsonObject.getBoolean("success");
                    String messsage = jsonObject.getString("message");

                    JSONObject resultJsonObject = jsonObject.getJSONObject("data");
                    FaqDetail faqDetail = new FaqDetail();
                    // FaqDetail is the only entity here parsed with a Context argument, and it is
                    // parsed before the status check.
                    faqDetail.parseJsonString(context, resultJsonObject);
                    if (code != 200 || !isSuccess) {
                        callback.onFail(messsage, code);
                        return;
                    } else {
                        callback.onSuccess(faqDetail);
                    }
                } catch (Throwable e) {
                    LogUtils.w("getFaqDetail has error :" + e.getMessage(), e);
                    callback.onFail(e.getMessage(), -100);
                }
            }

            @Override
            public void onResponedFail(Throwable t, int errorNo) {
                callback.onFail(t.getMessage(), errorNo);
            }
        });
    }

    /**
     * 一分钟只能调用该方法一次
     */
    public static synchronized void getExistNewReply(CSSExistNewReplyCallback csExistNewReplyCallback) {
        // The listener is registered before the throttle check, so it is kept even when this call
        // is limited. It then receives the result of a request still in flight, but gets nothing
        // if that request already finished. contains uses equals, so an equal listener is not
        // added twice.
        if (!BusinessRequest.newReplyCallBacks.contains(csExistNewReplyCallback)) {
            BusinessRequest.newReplyCallBacks.add(csExistNewReplyCallback);
        }

        // A recorded time of 0 means no request has been sent yet. Example: with the last send at
        // 100000 ms, a call at 150000 returns early because the gap of 50000 is under 60000, while
        // a call at 160000 proceeds. The method is synchronized, so the check and the set below
        // happen together for concurrent callers.
        if (BusinessRequest.existIsCalledLastTime.get() != 0 && (System.currentTimeMillis() - BusinessRequest.existIsCalledLastTime.get()) < 60000L) {
            CpLog.e("call getExistNewReply limited in 1 min");
            return;
        }
        // The timestamp is stored before the request is sent, so a failed request still blocks new
        // requests for the rest of the minute.
        BusinessRequest.existIsCalledLastTime.set(System.currentTimeMillis());
        String url = URLConstant.existNewReply() + "?" + BusinessRequest.getCommonValue();
        LogUtils.i("getExistNewReply url is " + url);
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponseSuccess(String result) {
                LogUtils.i("getExistNewReply result is " + result);
                try {
                    JSONObject resultObject = new JSONObject(result);
                    int code = resultObject.getInt("code");
                    boolean isSuccess = resultObject.getBoolean("success");
                    String message = resultObject.getString("message");
                    // data is read before the status check, so an error reply without data goes to
                    // the catch, and listeners see the exception message instead.
                    JSONObject jsonObject = resultObject.getJSONObject("data");
                    String exist = jsonObject.optString("existNewReply");
                    if (code != 200 || !isSuccess) {
                        // The failure text has " code " plus the number appended, so it can never
                        // equal "Y" or "N", and notifyNewReplayCallback delivers it to every
                        // listener as a failure.
                        BusinessRequest.notifyNewReplayCallback(message + " code " + code);
                        return;
                    } else {
                        // The raw existNewReply value is passed on, and notifyNewReplayCallback
                        // maps it for all listeners. A missing key gives an empty string, which is
                        // reported as a failure.
                        BusinessRequest.notifyNewReplayCallback(exist);
                    }
                } catch (Throwable e) {
                    LogUtils.w("getFaqDetail has error :" + e.getMessage(), e);
                    BusinessRequest.notifyNewReplayCallback(e.getMessage());
                }
            }

            @Override
            public void onResponedFail(Throwable t, int errorNo) {
                // Transport failures become failure text of the form "message code :N", delivered
                // to every registered listener.
                BusinessRequest.notifyNewReplayCallback(t.getMessage() + " code :" + errorNo);
            }
        });
    }

    /**
     * Sends the same request as getExistNewReply, but without the one-minute limit or listener
     * registration. The answer goes only to the callback given here.
     */
    public static void getExistNewReplyInner(final CSSExistNewReplyCallback csExistNewReplyCallback) {
        String url = URLConstant.existNewReply() + "?" + BusinessRequest.getCommonValue();
        LogUtils.i("getExistNewReply url is " + url);
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponseSuccess(String result) {
                LogUtils.i("getExistNewReply result is " + result);
                try {
                    JSONObject resultObject = new JSONObject(result);
                    int code = resultObject.getInt("code");
                    boolean isSuccess = resultObject.getBoolean("success");
                    String message = resultObject.getString("message");
                    JSONObject jsonObject = resultObject.getJSONObject("data");
                    String exist = jsonObject.optString("existNewReply");


                    if (code != 200 || !isSuccess) {
                        csExistNewReplyCallback.hasNewReplyFail(message + " code " + code);
                    } else {
                        // Uses the same mapping as notifyNewReplayCallback: "Y" means true, "N"
                        // means false, and any other value, including an empty string, is reported
                        // as a failure carrying that value.
                        if (exist.equals("Y")) {
                            csExistNewReplyCallback.hasNewReplySuccess(true);
                        } else if (exist.equals("N")) {
                            csExistNewReplyCallback.hasNewReplySuccess(false);
                        } else {
                            csExistNewReplyCallback.hasNewReplyFail(exist);
                        }
                    }
                } catch (Throwable e) {
                    LogUtils.w("getFaqDetail has error :" + e.getMessage(), e);
                    csExistNewReplyCallback.hasNewReplyFail(e.getMessage());
                }
            }

            @Override
            public void onResponedFail(Throwable t, int errorNo) {
                // The error text has the same shape as in getExistNewReply, so callers of either
                // path can parse it the same way.
                csExistNewReplyCallback.hasNewReplyFail(t.getMessage() + " code :" + errorNo);
            }
        });
    }

    /**
     * Turns one result string into a callback for every registered listener. "Y" and "N" become
     * success with true or false, and any other text is passed to hasNewReplyFail unchanged.
     */
    private static void notifyNewReplayCallback(String isExistStr) {
        // With no listeners registered, the result is dropped, so a reply arriving before any
        // registration reaches no one.
        if (BusinessRequest.newReplyCallBacks.size() <= 0) {
            return;
        }
        // The loop walks a snapshot of the copy-on-write list, so a listener added during delivery
        // is not called for this result.
        for (CSSExistNewReplyCallback cssExistNewReplyCallback : BusinessRequest.newReplyCallBacks) {
            if (isExistStr.equals("Y")) {
                cssExistNewReplyCallback.hasNewReplySuccess(true);
            } else if (isExistStr.equals("N")) {
                cssExistNewReplyCallback.hasNewReplySuccess(false);
            } else {
                cssExistNewReplyCallback.hasNewReplyFail(isExistStr);
            }
        }
    }


    public static void evaluateFqa(String faqId, boolean isHelpful, final RequestCallback<String> callback) {
        // Sent as lowercase "y" or "n" in the help parameter, for example isHelpful == false adds
        // "&help=n".
        String helpValue = isHelpful ? "y" : "n";
        String url = URLConstant.evaluateFaq() + "?" + BusinessRequest.getCommonValue() + "&faqId=" + faqId + "&help=" + helpValue;
        HttpRequest.requestHttpByPost(url, null, new HttpCallback<String>() {
            @Override
            public void onResponseSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    boolean isSuccess = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");
                    // On failure the server's message is passed through. On success the caller
                    // receives the literal "success", not reply data.
                    if (code != 200 || !isSuccess) {
                        callback.onFail(message, code);
                        return;
                    } else {
                        callback.onSuccess("success");
                    }
                } catch (Throwable e) {
                    LogUtils.w("evaluateFqa has error :" + e.getMessage(), e);
                    callback.onFail(e.getMessage(), -100);
                }
            }

            @Override
            public void onResponedFail(Throwable t, int errorNo) {
                callback.onFail(t.getMessage(), errorNo);
            }
        });
    }

    /**
     * Instance method that calls the same DeviceInfoHelper getters addDeviceInfoInUrl uses, but
     * discards every return value.
     */
    private void getDevicesInfo(Context context) {
        DeviceInfoHelper.getTotalMemory(context);
        DeviceInfoHelper.getAvailMemory(context);
        DeviceInfoHelper.getNetWorkType(context);
        DeviceInfoHelper.getCpuInfo();
    }

    /**
     * <p>
     * 获得公共的参数
     * </p>
     */
    private static String getCommonValue() {
        // A HashMap is used, so the parameter order in the query follows its iteration order, not
        // the order of the put calls below.
        Map<String, String> params = new HashMap<String, String>();
        // The guest id is refreshed first so the value read on the next line reflects that
        // refresh.
        AASHelper.freshGgid();
        // A null guest id becomes an empty value, "gameGuestId=". Other values are stored as
        // returned, and map2Url concatenates them, so a null token would appear as the text
        // "token=null".
        params.put("gameGuestId", GlobalData.getAasGgid() == null ? "" : GlobalData.getAasGgid());

        params.put("token", GlobalData.getAlyToken());
        params.put("platform", Constants.PLATFORM_ANDROID);
        params.put("pdtid", GlobalData.getProductId());

        params.put("product_version", DeviceInfoHelper.getAppVersion(GlobalData.getContext()));
        params.put("product_versionName", DeviceInfoHelper.getAppVersionName(GlobalData.getContext()));
        params.put("system_version", DeviceInfoHelper.getSystemVersion());
        params.put("sdk_version", BuildConfig.VERSION_NAME);
        // language is added only when a context exists and its configuration has a locale.
        // Otherwise the parameter is left out entirely.
        if (GlobalData.getContext() != null && GlobalData.getContext().getResources().getConfiguration().locale != null) {
            params.put("language", GlobalData.getContext().getResources().getConfiguration().locale.getLanguage());
        }
        String cpInfo = "";
        // Values from getCpInfo are appended after the common ones, with their own separator. An
        // empty map still contributes a lone trailing "&", because map2Url returns an empty string
        // for it.
        if (GlobalData.getCpInfo() != null) {
            cpInfo = "&" + BusinessRequest.map2Url(GlobalData.getCpInfo());
        }
        return BusinessRequest.map2Url(params) + cpInfo;
    }

    /**
     * Joins entries as key=value pairs separated by &, with no URL encoding of keys or values.
     * Example: {a=1, b=2} gives "a=1&b=2", in HashMap iteration order.
     */
    private static String map2Url(Map<String, String> params) {
        // A null or empty map yields an empty string, which callers append as is.
        if (params == null || params.size() <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue());
            sb.append("&");
        }
        String s = sb.toString();
        // Every entry adds a trailing &, so for a non-empty map this always removes exactly the
        // last one.
        if (s.endsWith("&")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

}
