/*
 * Builds each endpoint URL from an API root, a section path and an endpoint path. The root is read
 * again on every call, so a system property set after the class loads still takes effect. For
 * example, with the property unset, getFaqList returns BuildConfig.CSERVICE_API +
 * BuildConfig.QUESTION_URL + "/faqs".
 */
package com.zaldavan.sdk.cservice.request;

import com.zaldavan.sdk.BuildConfig;

/**
 * The backend's endpoints. The API root is BuildConfig.CSERVICE_API unless the Java system
 * property "cservice.api" names another (a local server for runs and tests).
 */
public class URLConstant {
    public static final String API_PROPERTY = "cservice.api";

    /**
     * Plain concatenation with no separator added: the root and the section must bring their own
     * slashes, and only the endpoint path supplies its leading one.
     */
    private static String api(String part, String path) {
        return System.getProperty(API_PROPERTY, BuildConfig.CSERVICE_API) + part + path;
    }

    /**
     * Product section: the UI configuration and the notices.
     */
    public static String getProductUIConfig() { return api(BuildConfig.PRODUCT_URL, "/uiConfig"); }

    public static String noticeList() { return api(BuildConfig.PRODUCT_URL, "/notices"); }

    /**
     * System section: the message list and the message detail.
     */
    public static String systemMsgList() { return api(BuildConfig.SYSTEM_URL, "/messages"); }

    public static String getSystemMsgDetail() { return api(BuildConfig.SYSTEM_URL, "/messageDetail"); }

    /**
     * Question section: FAQ, picture-upload and ticket endpoints, from here to the end of the
     * class.
     */
    public static String getTypeList() { return api(BuildConfig.QUESTION_URL, "/faqTypes"); }

    public static String getFaqList() { return api(BuildConfig.QUESTION_URL, "/faqs"); }

    public static String getFaqMatch() { return api(BuildConfig.QUESTION_URL, "/faqMatch"); }

    public static String getFaqDetail() { return api(BuildConfig.QUESTION_URL, "/faqDetail"); }

    public static String evaluateFaq() { return api(BuildConfig.QUESTION_URL, "/faqEvaluate"); }

    public static String getSubmitTypeList() { return api(BuildConfig.QUESTION_URL, "/submitTypes"); }

    public static String uploadPic() { return api(BuildConfig.QUESTION_URL, "/uploadPic"); }

    public static String feedbackNew() { return api(BuildConfig.QUESTION_URL, "/submit"); }

    public static String getFqaHistory() { return api(BuildConfig.QUESTION_URL, "/history"); }

    public static String getOderDetail() { return api(BuildConfig.QUESTION_URL, "/detail"); }

    public static String feedbackFinish() { return api(BuildConfig.QUESTION_URL, "/finish"); }

    public static String evaluate() { return api(BuildConfig.QUESTION_URL, "/evaluate"); }

    public static String deleteWorkOrder() { return api(BuildConfig.QUESTION_URL, "/delete"); }

    public static String existRecord() { return api(BuildConfig.QUESTION_URL, "/existRecord"); }

    public static String existNewReply() { return api(BuildConfig.QUESTION_URL, "/existNewReply"); }
}
