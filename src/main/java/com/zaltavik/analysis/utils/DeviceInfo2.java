/*
 * Gathers device, app, locale, storage, battery and identifier values from Android system services
 * and packs them into string maps for analytics requests. Most getters wrap their platform call in
 * a catch-all and return a fallback such as "", 0, -1 or "NoCarrier" instead of throwing, so the
 * two map builders can call them one after another without guarding each call. buildTrackingParams
 * and buildRequestParams mix these getters with values from DeviceInfo, PrefsUtils,
 * AnalysisManager's config and BasicDataHolder. The user agent is the one piece of shared state:
 * getUserAgent keeps it in cachedUserAgent, and loadUserAgent may fill that cache later from the
 * main thread.
 */
package com.zaltavik.analysis.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaDrm;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zaltavik.analysis.basicdata.BasicDataHolder;
import com.zaltavik.analysis.constants.PackageInfoUtils;
import com.zaltavik.analysis.core.AnalysisManager;
import com.zaltavik.analysis.utils.prefs.PrefsUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceInfo2
{

    /**
     * Asks PackageManager for the package's info and treats any failure, including the not-found
     * exception, as "not installed"; the returned info itself is discarded.
     */
    private static boolean isPackageInstalled(String packagename, Context context )
    {
        try {
            PackageManager pm =context.getPackageManager();
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Both installed-checks delegate to isPackageInstalled with a package name constant taken from
     * PackageInfoUtils.
     */
    static public boolean isFacebookInstalled( Context context) {
        return isPackageInstalled(PackageInfoUtils.FACEBOOK, context);
    }

    static public boolean isInstagramInstalled( Context context) {
        return isPackageInstalled( PackageInfoUtils.INSTAGRAM, context);
    }

    /**
     * Content provider queried by getAttributionId, which reads only the single column named by
     * ATTRIBUTION_ID_COLUMN from its first row.
     */
    private static final Uri ATTRIBUTION_ID_CONTENT_URI = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
    private static final String ATTRIBUTION_ID_COLUMN  = "aid";

    /**
     * Produces a user agent string without caching it; getUserAgent decides whether to keep the
     * result. On API 17 and later it asks WebSettings directly, while older versions take the
     * reflective and WebView paths below.
     */
    private static String loadUserAgent(final Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                return WebSettings.getDefaultUserAgent(context);
            } catch (Throwable e) {

                // An empty result is not stored by getUserAgent, so the next getUserAgent call
                // tries again.
                return "";
            }

        }else{
            // Older platforms: read the user agent reflectively, falling back to a WebView
            try {
                // Class names, the constructor signature and the getter name all come from
                // PackageInfoUtils constants; any lookup or invocation failure drops into the
                // WebView fallback.
                Class uaProviderClass = Class.forName( PackageInfoUtils.UA_PROVIDER_CLASS );
                Class uaProviderArgClass = Class.forName( PackageInfoUtils.UA_PROVIDER_ARG_CLASS );
                Constructor uaProviderConstructor = uaProviderClass.getDeclaredConstructor( Context.class, uaProviderArgClass );
                // The constructor is made accessible because it may not be public; the second
                // argument is passed as null.
                uaProviderConstructor.setAccessible( true );
                Method getUserAgentMethod = uaProviderClass.getMethod( PackageInfoUtils.UA_GETTER_METHOD );
                Object uaProvider =  uaProviderConstructor.newInstance( context, null );
                return (String)getUserAgentMethod.invoke( uaProvider );
            } catch (Throwable e) {
                try {
                    // On the main thread a WebView can be built directly, so the user agent is
                    // read and returned synchronously.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        WebView webview = new WebView(context);
                        return webview.getSettings().getUserAgentString();
                    }
                    // Off the main thread the WebView is built by a runnable posted to the main
                    // looper, and userAgentLoading makes sure that post happens at most once; the
                    // flag is never reset, even if the runnable fails.
                    if (!DeviceInfo2.userAgentLoading) {
                        DeviceInfo2.userAgentLoading = true;
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    WebView webView = new WebView(context);
                                    DeviceInfo2.cachedUserAgent = webView.getSettings().getUserAgentString();
                                } catch (Throwable th) {
                                    th.printStackTrace();
                                }
                            }
                        });
                    }
                    // Returns whatever is cached right now, which is "" on the first background
                    // call until the posted runnable has run.
                    return DeviceInfo2.cachedUserAgent;
                } catch (Throwable th) {
                    return "";
                }
            }
        }

    }

    /**
     * Volatile so a value written by the main-thread runnable is seen by callers on other threads.
     */
    static private volatile String cachedUserAgent  = "";
    static private boolean userAgentLoading;

    /**
     * Returns the first row's value, or "" when the query yields a null cursor or no rows; the
     * cursor is closed on both paths.
     */
    private static String getAttributionId(Context context) {
        String[] projection = {ATTRIBUTION_ID_COLUMN};
        Cursor c = context.getContentResolver().query(ATTRIBUTION_ID_CONTENT_URI, projection, null, null, null);
        if (c == null || !c.moveToFirst()) {
            if (c != null) {
                c.close();
            }
            return "";
        }

        String attributionId = c.getString(c.getColumnIndex(ATTRIBUTION_ID_COLUMN));
        c.close();
        return  attributionId;
    }

    /**
     * Three-way result: 1 when limit-ad-tracking is on, 0 when off, and -1 when the advertising id
     * info could not be read at all.
     */
    public static int getAdTrackingLimited(Context context){
        try {
            return  AdvertisingIdHelper.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled() ? 1 : 0;
        } catch (Throwable th) {
            return -1;
        }
    }

    public static  String getLocale(){
        try {
            return Locale.getDefault().toString();

        } catch (Throwable e) {
            return "";
        }

    }

    public static String getCountry(){
        try {
            return Locale.getDefault().getCountry();

        } catch (Throwable e) {
            return "";
        }
    }


    /**
     * Reads the locale from the context's resource configuration rather than the process default
     * used by getLocale, so the two can differ if the app's configuration carries another locale.
     */
    public static String getFullLocale( Context context ){
        try {
            Locale currentLocale = context.getResources().getConfiguration().locale;
            return currentLocale.toString();

        } catch (Throwable e) {
            return "";
        }
    }

    public static String getTimeZoneName(){
        try {
            TimeZone timeZone = TimeZone.getDefault();
            // Passing inDaylightTime(now) picks the daylight-saving short name while daylight time
            // is in effect and the standard short name otherwise.
            return timeZone.getDisplayName(timeZone.inDaylightTime(new Date()), TimeZone.SHORT);

        } catch (Throwable th) {
            return "";
        }
    }

    public static String getTimeZoneId(){
        try {
            return TimeZone.getDefault().getID();
        } catch (Throwable th) {
            return "";
        }
    }

    public static String getManufacturer(){
        try {
            // Spaces become underscores, so a manufacturer value "a b c" is reported as "a_b_c".
            return Build.MANUFACTURER.replace(" ", "_");

        } catch (Throwable e) {
            return "";
        }

    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Falls back to "NoCarrier" when the telephony service is unavailable, throws, or reports no
     * operator name.
     */
    public static String getCarrierName(Context context){
        String carrierName ="";
        try {

            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            carrierName = manager.getNetworkOperatorName();

        } catch (Throwable th) {

        }
        if(TextUtils.isEmpty(carrierName)) {
            carrierName = "NoCarrier";
        }

        return carrierName;
    }

    /**
     * Density comes from getDisplayMetrics, which never throws and may return an unfilled metrics
     * object; 0 is returned only if reading it fails.
     */
    public static double getDensity( Context context){
        try {
            DisplayMetrics displayMetrics = getDisplayMetrics(context);
            return displayMetrics.density;

        } catch (Throwable e) {
            return 0;
        }

    }

    public static int getSdkVersion() {
        // Fallback is 0 for the SDK level and "" for the release string below if the Build fields
        // cannot be read.
        int SDK_INT=0;
        try {
            SDK_INT = Build.VERSION.SDK_INT;
        } catch (Throwable e) {
        }
        return SDK_INT;
    }

    public static String getSystemVersion() {
        String RELEASE="";
        try {
            RELEASE = Build.VERSION.RELEASE;
        } catch (Throwable e) {
        }
        return RELEASE;
    }
    /**
     * Returns 0 when the app's own package info cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;

        } catch (Throwable th) {
            return 0;
        }
    }

    /**
     * The version name comes straight from PackageInfo, so it can be null as well as "" on
     * failure.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return packageInfo.versionName;

        } catch (Throwable th) {
            return "";
        }
    }

    /**
     * Always returns a metrics object; if the window manager lookup fails it keeps whatever values
     * a freshly constructed DisplayMetrics holds.
     */
    public static DisplayMetrics getDisplayMetrics( Context context){

        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {

            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        } catch (Throwable th) {
        }
        return displayMetrics;

    }

    public static  String  getBuildId(){
        return "Build/" + Build.ID;
    }

    /**
     * Math.max keeps the count at 1 or more; 0 appears only if the Runtime call itself throws.
     */
    public static int getCpuCount(){
        int availableProcessors = 0;
        try {
            availableProcessors = Math.max(Runtime.getRuntime().availableProcessors(), 1);
        } catch (Throwable e) {
        }
        return availableProcessors;
    }

    /**
     * Reports free space on external storage in whole gigabytes, and 0 when external storage is
     * not mounted.
     */
    public static long getAvailableStorage(){
        long availableStorage=0;
        try {
            if (isExternalStorageMounted()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                // The block count is multiplied by the long block size, so the product is computed
                // in long arithmetic.
                availableStorage=stat.getAvailableBlocks() * blockSize;

            }

            return bytesToGigabytes(availableStorage);
        } catch (Throwable e) {
            return availableStorage;
        }
    }


    /**
     * Same steps as getAvailableStorage but uses the total block count, giving total capacity in
     * rounded gigabytes.
     */
    public static long getTotalStorage(){
        long totalStorage=0;
        try {
            if (isExternalStorageMounted()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                totalStorage=stat.getBlockCount() * blockSize;

            }

            return bytesToGigabytes(totalStorage);
        } catch (Throwable e) {
            return totalStorage;
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Divides by 2^30 and rounds to nearest, so 1,610,612,736 bytes is 1.5 and becomes 2, while
     * 500 MB rounds down to 0.
     */
    private static long bytesToGigabytes(double bytes) {
        return Math.round(bytes / 1073741824.0d);
    }

    /**
     * Returns the battery charge as a percentage, or 0 for a null context. API 21 and later read
     * the capacity property from BatteryManager.
     */
    public static int getBatteryLevel(Context context) {
        if (context == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        // Registering a null receiver for the sticky battery broadcast returns the last battery
        // intent without leaving a receiver registered.
        Intent batteryIntent = new ContextWrapper(context.getApplicationContext()).registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // Integer division truncates: level 90 with scale 200 gives 45, and level 1 with scale 3
        // gives 33.
        return (level * 100) / batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    }

    /**
     * Builds the tracking map keyed by PackageInfoUtils constants, collecting every value
     * synchronously on the calling thread.
     */
    public static Map<String,String> buildTrackingParams(Context context ){
        Map<String,String>   tracking = new HashMap<>();
        tracking.put( PackageInfoUtils.KEY_ANDROID_ID, DeviceInfo.getAndroidId(context) );
        tracking.put( PackageInfoUtils.KEY_OPEN_ID,  DeviceInfo.getOpenId() );

        tracking.put( PackageInfoUtils.KEY_DEVICE_ID, DeviceInfo.getDeviceId(context) );
        tracking.put( PackageInfoUtils.KEY_SYSTEM_NAME, DeviceInfo2.getSystemVersion() );
        // Prefixing with "" turns a null value into the text "null" rather than leaving a null map
        // value.
        tracking.put( PackageInfoUtils.KEY_SYSTEM_VERSION,""+DeviceInfo.getOsVersion() );
        tracking.put( PackageInfoUtils.KEY_BRAND, DeviceInfo2.getManufacturer() );

        tracking.put( PackageInfoUtils.KEY_DEVICE_TYPE,""+DeviceInfo.getDeviceType(context) );
        tracking.put( PackageInfoUtils.KEY_MODEL,DeviceInfo.getModel()  );
        tracking.put( PackageInfoUtils.KEY_VERSION_CODE,""+ DeviceInfo2.getVersionCode(context) );
        tracking.put( PackageInfoUtils.KEY_VERSION_NAME,""+ DeviceInfo2.getVersionName(context) );
        tracking.put( PackageInfoUtils.KEY_WIDTH,""+DeviceInfo.getScreenWidth(context) );
        tracking.put( PackageInfoUtils.KEY_HEIGHT,""+ DeviceInfo.getScreenHeight(context) );
        tracking.put( PackageInfoUtils.KEY_PACKAGE_NAME,""+ DeviceInfo.getPackageName(context) );
        tracking.put( PackageInfoUtils.KEY_LANGUAGE,""+ getFullLocale(context) );
        tracking.put( PackageInfoUtils.KEY_BUNDLE_ID,""+ DeviceInfo.getPackageName(context) );
        // getAttributionId has no catch of its own, so an exception from the content provider
        // query propagates out of this builder.
        tracking.put( PackageInfoUtils.KEY_ATTRIBUTION_ID,""+ DeviceInfo2.getAttributionId(context) );
        tracking.put( PackageInfoUtils.KEY_LOCALE,""+ DeviceInfo2.getLocale() );
        tracking.put( PackageInfoUtils.KEY_TIME_ZONE_NAME,""+ DeviceInfo2.getTimeZoneName() );
        tracking.put( PackageInfoUtils.KEY_TIME_ZONE_ID,""+ DeviceInfo2.getTimeZoneId() );
        tracking.put( PackageInfoUtils.KEY_CARRIER,""+ DeviceInfo2.getCarrierName(context) );
        tracking.put( PackageInfoUtils.KEY_DENSITY,""+ DeviceInfo2.getDensity(context) );
        tracking.put( PackageInfoUtils.KEY_CPU_COUNT,""+ DeviceInfo2.getCpuCount() );
        tracking.put( PackageInfoUtils.KEY_TOTAL_STORAGE,""+ DeviceInfo2.getTotalStorage() );
        tracking.put( PackageInfoUtils.KEY_AVAILABLE_STORAGE,""+ DeviceInfo2.getAvailableStorage() );
        tracking.put( PackageInfoUtils.KEY_BUILD_ID,""+ DeviceInfo2.getBuildId() );
        tracking.put( PackageInfoUtils.KEY_RESERVED, "" );
        // The SDK version is a fixed string, the same "4111" sent as sdkVer by buildRequestParams,
        // so the two must change together.
        tracking.put( PackageInfoUtils.KEY_SDK_VERSION, "4111" );

        return tracking;

    }


    /**
     * Builds the request map with literal keys, mixing device data with the gaid stored in
     * PrefsUtils and the pid and token from AnalysisManager's current config.
     */
    public static HashMap<String,String> buildRequestParams( Context context ){

        HashMap<String,String> requestParams = new HashMap<>();
        requestParams.put( "os","android" );
        requestParams.put("androidId",DeviceInfo.getAndroidId(context ));

        requestParams.put( "systemName", DeviceInfo2.getSystemVersion() );
        requestParams.put("systemVersion",""+DeviceInfo.getOsVersion());
        requestParams.put("brand",DeviceInfo2.getManufacturer());
        requestParams.put("model",DeviceInfo.getModel());

        requestParams.put("appVersion",""+DeviceInfo2.getVersionName(context));
        requestParams.put("width",""+DeviceInfo.getScreenWidth(context));
        requestParams.put("height",""+DeviceInfo.getScreenHeight(context));
        requestParams.put("pkg",""+DeviceInfo.getPackageName(context));
        requestParams.put("language",getFullLocale(context));
        requestParams.put("country",""+ getCountry());

        requestParams.put("sdkVer","4111");
        requestParams.put("gaid", PrefsUtils.getString(PackageInfoUtils.KEY_GAID));
        requestParams.put("pid", AnalysisManager.getInstance().getConfig().pid);
        requestParams.put("token", AnalysisManager.getInstance().getConfig().token);
        requestParams.put("openId", DeviceInfo.getOpenId());
        
        requestParams.put("platform", "android");
        requestParams.put("drmid", DeviceInfo2.getDrmId());

        Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        // For any orientation other than landscape or portrait the "orieatation" key is left out
        // of the map.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            requestParams.put("orieatation","l");//横屏
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            requestParams.put("orieatation","p");//竖屏
        }

        try {
            // The A/B test value is URL-encoded as UTF-8 before insertion; if encoding throws
            // UnsupportedEncodingException the "ab" key is left out.
            requestParams.put("ab", URLEncoder.encode(BasicDataHolder.abTest,"utf-8" ));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return requestParams;


    }
    /**
     * Reads the device unique id property from a MediaDrm instance for the UUID built from two
     * fixed longs, and returns "" after logging if any step fails.
     */
    public static String getDrmId() {
        UUID WIDEVINE_UUID = new UUID(-1301668207276963122L, -6645017420763422227L);
        String widevineId;
        try {
            MediaDrm wvDrm = new MediaDrm(WIDEVINE_UUID);
            byte[] wvDrmId = wvDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            wvDrm.release();
            StringBuffer idBuffer = new StringBuffer();
            // Each byte is appended as a signed decimal with no separator, so bytes {1, -2, 30}
            // become "1-230".
            for (int i = 0; i < wvDrmId.length; i++) {
                idBuffer.append(wvDrmId[i]);
            }
            widevineId = idBuffer.toString();
        } catch (Throwable e) {
            LogUtils.e("get DRMID Has error " + e.getMessage());
            widevineId = "";
        }
        return widevineId;
    }

    /**
     * Calls loadUserAgent only while the cache is empty and a context is given; a non-empty result
     * is cached and returned on every later call, while an empty one leaves the cache unchanged so
     * the load is retried.
     */
    public static String getUserAgent(Context context) {
        if (TextUtils.isEmpty(DeviceInfo2.cachedUserAgent) && context != null) {
            String userAgent = DeviceInfo2.loadUserAgent(context);
            if (!TextUtils.isEmpty(userAgent)) {
                DeviceInfo2.cachedUserAgent = userAgent;
            }
        }
        return DeviceInfo2.cachedUserAgent;
    }
}
