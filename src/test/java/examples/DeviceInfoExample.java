/*
 * Prints DeviceInfo2's results on Robolectric's emulated device: the full tracking-parameter map
 * and a few single getters. The battery capacity is set first so getBatteryLevel has a value to
 * read.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.BatteryManager;
import com.zaltavik.analysis.utils.DeviceInfo2;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The analytics device info: prints buildTrackingParams and a few getters on Robolectric's device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoExample {
    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's battery reports no level until one is set, as a device's would be
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        // Copied into a TreeMap so the keys print in sorted order, the same from run to run.
        Map<String, String> params = new TreeMap<>(DeviceInfo2.buildTrackingParams(app));
        params.forEach((key, value) -> System.out.println("tracking " + key + " = " + value));
        System.out.println("getCountry()             = " + DeviceInfo2.getCountry());
        System.out.println("getSdkVersion()          = " + DeviceInfo2.getSdkVersion());
        System.out.println("getBatteryLevel()        = " + DeviceInfo2.getBatteryLevel(app));
        System.out.println("getUserAgent()           = " + DeviceInfo2.getUserAgent(app));
        System.out.println("isFacebookInstalled()    = " + DeviceInfo2.isFacebookInstalled(app));
        // On this device the lookup fails and gives -1, as DeviceInfo2Test also expects.
        System.out.println("getAdTrackingLimited()   = " + DeviceInfo2.getAdTrackingLimited(app) + " (no Play services here)");
    }
}
