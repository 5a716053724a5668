package com.zaldavan.sdk.cservice.base;

public class Constants {
    public static final String PLATFORM_ANDROID = "android";

    /** Screen types of DeviceInfoHelper.getScreenType. */
    public static final int SCREEN_TYPE_PORTRAIT = 0;
    public static final int SCREEN_TYPE_LAND = 1;
    public static final int SCREEN_TYPE_REVERSE_LAND = 2;

    public static final String SP_NAME = "css_sdk_sp";

    /** Status of a system message the user has not opened yet. */
    public static final String SYSTEM_MSG_UNREAD = "unread";

    /** Extras of FaqDetailActvity: the FAQ's id and title. */
    public static final String KEY_RECOMMEND_ID = "recommend_id";
    public static final String KEY_RECOMMEND_NAME = "recommend_name";

    /** Keys of the upload answer's data and of the map uploadPics hands on. */
    public static final String JSON_PICNAME = "pic_name";
    public static final String JSON_VIDEONAME = "video_name";
}
