/*
 * Holds string constants and has no behaviour of its own. They cover package names checked among
 * installed apps, the names of a platform class, its argument class and a getter method, and the
 * keys under which device and app facts are sent or stored.
 */
package com.zaltavik.analysis.constants;

/**
 * Package names, platform class names and the keys of the device facts the analysis sends.
 */
public class PackageInfoUtils {

    /* installed apps that are checked */
    public static final String FACEBOOK = "com.facebook.katana";
    /**
     * Like FACEBOOK, this is a package name that is matched as it stands.
     */
    public static final String INSTAGRAM = "com.instagram.android";

    /* the user agent on platforms before API 17 */
    public static final String UA_PROVIDER_CLASS = "android.webkit.WebSettingsClassic";
    /**
     * The class names are kept as strings, like the provider name above, so this code compiles
     * even where those classes do not exist.
     */
    public static final String UA_PROVIDER_ARG_CLASS = "android.webkit.WebViewClassic";
    /**
     * The name of the method looked up on the provider class.
     */
    public static final String UA_GETTER_METHOD = "getUserAgentString";

    /* tracking keys */
    public static final String KEY_ANDROID_ID = "android_id";
    public static final String KEY_OPEN_ID = "open_id";
    /**
     * Each value is the name a fact is sent under; changing a value changes what the receiver
     * sees, not just the Java constant.
     */
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_SYSTEM_NAME = "system_name";
    public static final String KEY_SYSTEM_VERSION = "system_version";
    public static final String KEY_BRAND = "brand";
    public static final String KEY_DEVICE_TYPE = "device_type";
    public static final String KEY_MODEL = "model";
    public static final String KEY_VERSION_CODE = "version_code";
    public static final String KEY_VERSION_NAME = "version_name";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_PACKAGE_NAME = "package_name";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_BUNDLE_ID = "bundle_id";
    public static final String KEY_ATTRIBUTION_ID = "attribution_id";
    public static final String KEY_LOCALE = "locale";
    public static final String KEY_TIME_ZONE_NAME = "time_zone_name";
    public static final String KEY_TIME_ZONE_ID = "time_zone_id";
    public static final String KEY_CARRIER = "carrier";
    public static final String KEY_DENSITY = "density";
    public static final String KEY_CPU_COUNT = "cpu_count";
    public static final String KEY_TOTAL_STORAGE = "total_storage";
    public static final String KEY_AVAILABLE_STORAGE = "available_storage";
    public static final String KEY_BUILD_ID = "build_id";
    public static final String KEY_RESERVED = "reserved";
    public static final String KEY_SDK_VERSION = "sdk_version";

    /* preference keys */
    public static final String KEY_GAID = "gaid";
}
