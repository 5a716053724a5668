/*
 * Exercises DeviceInfo2's static device getters on Robolectric's emulated device: the
 * tracking-parameter map, locale and time zone, storage, installed packages, fallbacks on failed
 * lookups, and the advertising limit asked of a fake Play services binder. Tests change the
 * JVM-wide default Locale and TimeZone, so the instance captures them at construction and
 * restoreDefaults puts them back after each test. The install helper registers a bare PackageInfo
 * with the shadow package manager so package checks see it as installed.
 */
package com.zaltavik.analysis.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import com.zaltavik.analysis.constants.PackageInfoUtils;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfo2Test {

    /**
     * JUnit builds a new instance for each test, so these capture the defaults as they were before
     * that test ran.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Locale locale = Locale.getDefault();
    private final TimeZone timeZone = TimeZone.getDefault();

    @After
    public void restoreDefaults() {
        Locale.setDefault(locale);
        TimeZone.setDefault(timeZone);
    }

    private PackageInfo install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    @Test
    public void trackingParamsHoldEveryKeyWithTheDeviceValues() {
        // Seeds the ANDROID_ID setting and the open id in the zaltavik_analysis preferences, the
        // two inputs whose values the map is checked against.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        app.getSharedPreferences("zaltavik_analysis", Context.MODE_PRIVATE).edit()
                .putString(PackageInfoUtils.KEY_OPEN_ID, "open-7").commit();

        Map<String, String> params = DeviceInfo2.buildTrackingParams(app);
        // The assertions below check 24 keys by value, and the size check catches any key added to
        // or dropped from the 27.
        assertEquals(27, params.size());
        assertEquals("a1b2c3", params.get(PackageInfoUtils.KEY_ANDROID_ID));
        assertEquals("open-7", params.get(PackageInfoUtils.KEY_OPEN_ID));
        // Device id, attribution id and the reserved key are all expected to be empty on this
        // device.
        assertEquals("", params.get(PackageInfoUtils.KEY_DEVICE_ID));
        assertEquals(Build.VERSION.RELEASE, params.get(PackageInfoUtils.KEY_SYSTEM_NAME));
        assertEquals(Build.VERSION.RELEASE, params.get(PackageInfoUtils.KEY_SYSTEM_VERSION));
        // A manufacturer value "ab cd" is expected as "ab_cd".
        assertEquals(Build.MANUFACTURER.replace(" ", "_"), params.get(PackageInfoUtils.KEY_BRAND));
        assertEquals("phone", params.get(PackageInfoUtils.KEY_DEVICE_TYPE));
        assertEquals(Build.MODEL, params.get(PackageInfoUtils.KEY_MODEL));
        assertEquals("2148", params.get(PackageInfoUtils.KEY_VERSION_CODE));
        assertEquals("2148", params.get(PackageInfoUtils.KEY_VERSION_NAME));
        // 320 by 470 at density 1.0 matches Robolectric's default screen qualifiers.
        assertEquals("320", params.get(PackageInfoUtils.KEY_WIDTH));
        assertEquals("470", params.get(PackageInfoUtils.KEY_HEIGHT));
        assertEquals(app.getPackageName(), params.get(PackageInfoUtils.KEY_PACKAGE_NAME));
        assertEquals(app.getPackageName(), params.get(PackageInfoUtils.KEY_BUNDLE_ID));
        assertEquals(Locale.getDefault().toString(), params.get(PackageInfoUtils.KEY_LANGUAGE));
        assertEquals(Locale.getDefault().toString(), params.get(PackageInfoUtils.KEY_LOCALE));
        assertEquals("", params.get(PackageInfoUtils.KEY_ATTRIBUTION_ID));
        assertEquals(TimeZone.getDefault().getID(), params.get(PackageInfoUtils.KEY_TIME_ZONE_ID));
        assertEquals("NoCarrier", params.get(PackageInfoUtils.KEY_CARRIER));
        assertEquals("1.0", params.get(PackageInfoUtils.KEY_DENSITY));
        assertEquals("" + Runtime.getRuntime().availableProcessors(), params.get(PackageInfoUtils.KEY_CPU_COUNT));
        assertEquals("Build/" + Build.ID, params.get(PackageInfoUtils.KEY_BUILD_ID));
        assertEquals("", params.get(PackageInfoUtils.KEY_RESERVED));
        assertEquals("4111", params.get(PackageInfoUtils.KEY_SDK_VERSION));
    }

    @Test
    public void localeTimeZoneAndStorageComeFromTheDevice() {
        // The resource configuration is set to de_DE while the JVM default is fr_FR, which
        // separates the two sources: getLocale and getCountry follow Locale.getDefault, and
        // getFullLocale follows the context's configuration.
        RuntimeEnvironment.setQualifiers("de-rDE");
        Locale.setDefault(Locale.FRANCE);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        assertEquals("fr_FR", DeviceInfo2.getLocale());
        assertEquals("FR", DeviceInfo2.getCountry());
        assertEquals("de_DE", DeviceInfo2.getFullLocale(app));
        assertEquals("Asia/Tokyo", DeviceInfo2.getTimeZoneId());
        // getTimeZoneName is expected to give the zone's short name, JST, rather than its ID.
        assertEquals("JST", DeviceInfo2.getTimeZoneName());

        // 1.5 GiB total rounds up to 2, 0.25 GiB available rounds down to 0
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 393216, 65536, 65536);
        assertEquals(2, DeviceInfo2.getTotalStorage());
        assertEquals(0, DeviceInfo2.getAvailableStorage());
        // With the external storage unmounted, the total falls back to 0.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(0, DeviceInfo2.getTotalStorage());
    }

    @Test
    public void missingPackagesAndFailedLookupsGiveTheDefaults() throws Exception {
        assertFalse(DeviceInfo2.isFacebookInstalled(app));
        install(PackageInfoUtils.FACEBOOK);
        assertTrue(DeviceInfo2.isFacebookInstalled(app));
        assertFalse(DeviceInfo2.isInstagramInstalled(app));

        // Wraps the application with a package name the package manager does not know, so the
        // version lookups fail and fall back to 0 and the empty string.
        Context gone = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "no.such.app";
            }
        };
        assertEquals(0, DeviceInfo2.getVersionCode(gone));
        assertEquals("", DeviceInfo2.getVersionName(gone));
        // A null context gives a battery level of 0.
        assertEquals(0, DeviceInfo2.getBatteryLevel(null));

        // no Play services: the advertising-id lookup fails, on the main thread and off it
        assertEquals(-1, DeviceInfo2.getAdTrackingLimited(app));
        // supplyAsync runs the lookup on a pool thread, which covers the off-main-thread path.
        assertEquals(-1, (int) CompletableFuture.supplyAsync(() -> DeviceInfo2.getAdTrackingLimited(app)).get());
    }

    @Test
    public void adTrackingLimitIsAskedOfPlayServices() throws Exception {
        // Registers the Play services package as installed before its service is bound.
        install("com.google.android.gms");
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // enforceInterface checks that the caller wrote this interface descriptor first.
                // Transaction code 1 is answered with an id string and any other code with the int
                // 1, so the 1 asserted below comes from a transaction other than code 1.
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                reply.writeNoException();
                if (code == 1) {
                    reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
                } else {
                    reply.writeInt(1);
                }
                return true;
            }
        };
        // Binding to this component name now connects to the Binder above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), service);
        CompletableFuture<Integer> limited = CompletableFuture.supplyAsync(() -> DeviceInfo2.getAdTrackingLimited(app));
        // Robolectric delivers the service connection on the main looper, so the background lookup
        // can only finish while the main looper is idled here every 10 ms.
        while (!limited.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, (int) limited.get());
    }
}
