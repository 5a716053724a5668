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
    public static String ADS_CFG_KEY_NAME_aff_name = "aff_name";
    public static String ADS_CFG_KEY_NAME_aff_key = "aff_key";
    // the config request: init URL + "?pkg=" + package + separator + version
    public static String ADS_URL_SPLIT_AND_PKG_EQ = "?pkg=";

    // events and their parameters
    public static String ADS_CFG_KEY_NAME__NEW_SDK_INIT = "_NEW_SDK_INIT";
    public static String ADS_CFG_KEY_NAME__NEW_CFG_DLD = "_NEW_CFG_DLD";
    public static String ADS_CFG_KEY_NAME__NEW_CFG_DLDOK = "_NEW_CFG_DLDOK";
    public static String ADS_CFG_KEY_NAME__NEW_CFG_DLDNOK = "_NEW_CFG_DLDNOK";
    public static String ADS_CFG_KEY_NAME___count = "__count";
    public static String ADS_MAP_KEY_NAME_LOAD = "LOAD";
    public static String ADS_MAP_KEY_NAME_LOADOK = "LOADOK";
    public static String ADS_MAP_KEY_NAME_LOADNOK = "LOADNOK";
    public static String ADS_MAP_KEY_NAME___aff_info = "__aff_info";
    public static String ADS_MAP_KEY_NAME___ad_id = "__ad_id";
    public static String ADS_MAP_KEY_NAME___req_id = "__req_id";
    public static String ADS_MAP_KEY_NAME___load_time = "__load_time";
    public static String ADS_MAP_KEY_NAME___config_ver = "__config_ver";
    public static String ADS_KEY_NAME_wifi = "wifi";

    // default placements, in config keys as MsAdType + "_" + placement
    public static String DEFAULT_VIDEO = "default_video";
    public static String DEFAULT_INTERSTITIAL = "default_interstitial";
    public static String DEFAULT_PLACEMENT = "default_placement";

    // storage
    public static String ONLINE_CONFIG = "online_config";
    public static String KEY_CONFIG_LOAD_MILLS = "key_config_load_mills";
    public static String SP_PRIVACY_FILE_NAME = "mssdk_privacy";

    /**
     * Checks the table after start-up: false when any value is null or empty.
     */
    public static boolean freshValues() {
        try {
            for (Field field : AdsStrTable.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                    String value = (String) field.get(null);
                    if (value == null || value.isEmpty()) {
                        return false;
                    }
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            return false;
        }
    }
}
