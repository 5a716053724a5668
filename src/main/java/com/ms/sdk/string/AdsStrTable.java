/*
 * Gathers the SDK's fixed texts as public static, non-final fields, so any class reads them by
 * name and any class can also reassign them; freshValues walks the class by reflection to confirm
 * that none ended up null or empty.
 */
package com.ms.sdk.string;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The ad SDK's strings: online config keys, event and report keys, default placements and
 * preference names. Each value follows from its name.
 */
public class AdsStrTable {
    // online config response and its data
    public static String ADS_CFG_KEY_NAME_status = "status";
    /**
     * Keys of the online config are looked up by their exact text, so changing a value changes
     * which entry of the fetched config is read.
     */
    public static String ADS_CFG_KEY_NAME_data = "data";
    public static String ADS_CFG_KEY_NAME_log_level = "log_level";
    public static String ADS_CFG_KEY_NAME_ver = "ver";
    public static String ADS_CFG_KEY_NAME_retry_times = "retry_times";
    public static String ADS_CFG_KEY_NAME_times = "times";
    public static String ADS_CFG_KEY_NAME_limit = "limit";
    public static String ADS_CFG_KEY_NAME_ads_config = "ads_config";
    public static String ADS_CFG_KEY_NAME_rewarded_video = "rewarded_video";
    public static String ADS_MAP_KEY_NAME_interstitial = "interstitial";
    public static String ADS_CFG_KEY_NAME_banner = "banner";
    public static String ADS_CFG_KEY_NAME_affs = "affs";
    /**
     * MsAdPlatform's names, such as max, are the values found under this key.
     */
    public static String ADS_CFG_KEY_NAME_aff_name = "aff_name";
    public static String ADS_CFG_KEY_NAME_aff_key = "aff_key";
    // the config request: init URL + "?pkg=" + package + separator + version
    public static String ADS_URL_SPLIT_AND_PKG_EQ = "?pkg=";

    // events and their parameters
    public static String ADS_CFG_KEY_NAME__NEW_SDK_INIT = "_NEW_SDK_INIT";
    public static String ADS_CFG_KEY_NAME__NEW_CFG_DLD = "_NEW_CFG_DLD";
    public static String ADS_CFG_KEY_NAME__NEW_CFG_DLDOK = "_NEW_CFG_DLDOK";
    public static String ADS_CFG_KEY_NAME__NEW_CFG_DLDNOK = "_NEW_CFG_DLDNOK";
    /**
     * Event parameter keys start with two underscores, while event names start with _NEW_.
     */
    public static String ADS_CFG_KEY_NAME___count = "__count";
    public static String ADS_MAP_KEY_NAME_LOAD = "LOAD";
    public static String ADS_MAP_KEY_NAME_LOADOK = "LOADOK";
    public static String ADS_MAP_KEY_NAME_LOADNOK = "LOADNOK";
    public static String ADS_MAP_KEY_NAME___aff_info = "__aff_info";
    /**
     * MsBaseWrapper.reportAdEvent puts the placement under this key, so in those events it names
     * the placement rather than an ad unit.
     */
    public static String ADS_MAP_KEY_NAME___ad_id = "__ad_id";
    /**
     * reportAdEvent adds this key only while a showing adapter is set, with that adapter's
     * getAdId() as its value.
     */
    public static String ADS_MAP_KEY_NAME___req_id = "__req_id";
    public static String ADS_MAP_KEY_NAME___load_time = "__load_time";
    public static String ADS_MAP_KEY_NAME___config_ver = "__config_ver";
    public static String ADS_KEY_NAME_wifi = "wifi";

    // default placements, in config keys as MsAdType + "_" + placement
    public static String DEFAULT_VIDEO = "default_video";
    /**
     * These form the placement part of a config key: REWARDVIDEO with default_video gives
     * REWARDVIDEO_default_video.
     */
    public static String DEFAULT_INTERSTITIAL = "default_interstitial";
    public static String DEFAULT_PLACEMENT = "default_placement";

    // storage
    public static String ONLINE_CONFIG = "online_config";
    public static String KEY_CONFIG_LOAD_MILLS = "key_config_load_mills";
    public static String SP_PRIVACY_FILE_NAME = "mssdk_privacy";

    // the Unity bridge: the Unity player reached by reflection, and the messages sent to Unity
    public static String ADS_UNITY_PLAER_CLASS = "com.unity3d.player.UnityPlayer";
    /**
     * Reflection targets: the Unity player class, its static currentActivity field and its
     * UnitySendMessage method, named as text so nothing here links against Unity classes at
     * compile time.
     */
    public static String ADS_UNITY_ACTIVITY_CURRENT = "currentActivity";
    public static String ADS_UNITY_PLAER_SENDMESSAGE = "UnitySendMessage";
    public static String ADS_ANDROID_APP_CLASS = "android.app.Activity";
    public static String ADS_UNITY_KEY_message = "callbackMessageKeyMessage";
    /**
     * Ends in a colon and a space, so text appended after it reads as a labelled detail.
     */
    public static String ADS_UNITY_KEY_invokeUnitySendMessage = "invokeUnitySendMessage: ";
    /**
     * Function names passed as msgName to MsPolyProxyCallback; the game receives the text as it
     * stands, so a changed value changes what the game sees.
     */
    public static String Function_Reward_WillOpen = "reward_willopen";
    public static String Function_Reward_DidOpen = "reward_didopen";
    public static String Function_Reward_DidClick = "reward_didclick";
    public static String Function_Reward_DidClose = "reward_didclose";
    public static String Function_Reward_DidGivien = "reward_didgivien";
    public static String Function_Reward_DidAbandon = "reward_didabandon";
    public static String Function_Reward_DidShowFail = "reward_didshowfail";
    public static String Function_Reward_DidLoadSuccess = "reward_didloadsuccess";
    public static String Function_Reward_DidLoadFail = "reward_didloadfail";
    public static String Function_Interstitial_Willshow = "interstitial_willshow";
    public static String Function_Interstitial_Didshow = "interstitial_didshow";
    public static String Function_Interstitial_Didclick = "interstitial_didclick";
    public static String Function_Interstitial_Didclose = "interstitial_didclose";
    public static String Function_Interstitial_DidShowFail = "interstitial_didshowfail";
    public static String Function_Interstitial_DidLoadSuccess = "interstitial_didloadsuccess";
    public static String Function_Interstitial_DidLoadFail = "interstitial_didloadfail";
    /**
     * MsGameEasyBannerWrapper sends these two with the banner id as the raw parameter: did-show
     * from onDisplayed and did-click from onClicked.
     */
    public static String Function_Banner_DidShow = "banner_didshow";
    public static String Function_Banner_DidClick = "banner_didclick";
    /**
     * Log texts passed as the msg argument beside the matching function name above.
     */
    public static String UNITY_VIDEO_OPEN_log = "reward video opened";
    public static String UNITY_VIDEO_CLICK_log = "reward video clicked";
    public static String UNITY_VIDEO_CLose_log = "reward video closed";
    public static String UNITY_VIDEO_GIVEN_log = "reward video reward given";
    public static String UNITY_VIDEO_NOTGIVEN_log = "reward video reward not given";
    public static String UNITY_VIDEO_showfail_log = "reward video show failed";
    public static String UNITY_VIDEO_loadok_log = "reward video load ok";
    public static String UNITY_VIDEO_loadfail_log = "reward video load failed";
    public static String UNITY_Interstitial_show_log = "interstitial shown";
    public static String UNITY_Interstitial_click_log = "interstitial clicked";
    public static String UNITY_Interstitial_close_log = "interstitial closed";
    public static String UNITY_Interstitial_loadok_log = "interstitial load ok";
    public static String UNITY_Interstitial_loadfail_log = "interstitial load failed";
    /**
     * Paired with Function_Banner_DidShow and Function_Banner_DidClick in
     * MsGameEasyBannerWrapper's listener.
     */
    public static String UNITY_BANNER_show_log = "banner shown";
    public static String UNITY_BANNER_click_log = "banner clicked";

    // banner events
    public static String ADS_KEY_NAME__NEW_BRA_SHOW = "_NEW_BRA_SHOW";
    public static String ADS_KEY_NAME__NEW_BRA_SHOWOK = "_NEW_BRA_SHOWOK";
    public static String ADS_KEY_NAME__NEW_BRA_CLICK = "_NEW_BRA_CLICK";
    /**
     * Two leading underscores, like the other parameter keys.
     */
    public static String ADS_KEY_NAME___cp_ad_id = "__cp_ad_id";

    /**
     * Checks the table after start-up: false when any value is null or empty.
     */
    public static boolean freshValues() {
        // getDeclaredFields returns only this class's own fields, in no fixed order; order does
        // not matter, since the first bad value ends the check.
        try {
            for (Field field : AdsStrTable.class.getDeclaredFields()) {
                // Fields that are not static Strings are skipped, so a later field of another type
                // cannot fail the check.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                    // Static fields are read with a null instance, and public fields need no
                    // setAccessible.
                    String value = (String) field.get(null);
                    // The null test comes first, so isEmpty is never called on null.
                    if (value == null || value.isEmpty()) {
                        return false;
                    }
                }
            }
            // Reached only when every static String field holds text.
            return true;
        } catch (IllegalAccessException e) {
            // A field read that is refused counts as a failed check rather than being thrown on.
            return false;
        }
    }
}
