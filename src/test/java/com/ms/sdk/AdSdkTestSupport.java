/*
 * Test support for the ad SDK. reset clears its static flags, singletons and the config URL
 * property through reflection, so each test starts as in a fresh process. startServer serves the
 * config from the data file and points the SDK at it via the same property that reset clears.
 * waitFor advances the Robolectric main looper until a condition holds, which lets callbacks
 * posted there be delivered. recorder turns init callbacks into strings for assertions.
 */
package com.ms.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ms.sdk.adapter.networkInit.MaxInitManager;
import com.ms.sdk.adapter.networkInit.MsAdInitManager;
import com.ms.sdk.listener.MsSdkInitializationListener;
import com.ms.sdk.managerad.config.OnlineConfig;
import com.ms.sdk.managerad.load.AdLoadManager;
import com.ms.sdk.unity.MsBaseProxy;
import com.ms.sdk.unity.MsPolyProxy;
import com.ms.sdk.unity.MsSDKUnityInterstitialImpl;
import com.ms.sdk.unity.MsSDKUnityVideoImpl;

import standin.adsdk.OnlineConfigServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Puts the ad SDK back to a fresh process's state (its singletons live across tests), and waits. */
public class AdSdkTestSupport {
    /**
     * getDeclaredField searches only the given class's own fields. type must therefore be the
     * declaring class. target is null for static fields, or the instance that owns an instance
     * field.
     */
    private static void setStatic(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Must run before and after each test. Otherwise init flags, the remembered activity and
     * context, and cached config and ad managers would carry over from a previous test.
     */
    public static void reset() throws Exception {
        SdkLifecycleDispatcher.sdkInited = false;
        SdkLifecycleDispatcher.lifecycleListeners = null;
        MsSDK.sInited.set(false);
        setStatic(MsSDK.class, null, "activityRef", null);
        setStatic(MsSDK.class, null, "appContext", null);
        setStatic(MsRewardVideoAd.class, null, "instance", null);
        setStatic(OnlineConfig.class, null, "instance", null);
        setStatic(AdLoadManager.class, null, "instance", null);
        // The field is declared on MsAdInitManager, but the value belongs to the MaxInitManager
        // singleton. Replacing both flags with fresh AtomicBooleans lets MAX init run again from
        // scratch.
        setStatic(MsAdInitManager.class, MaxInitManager.getInstance(), "initialized", new AtomicBoolean());
        setStatic(MsAdInitManager.class, MaxInitManager.getInstance(), "initInProgress", new AtomicBoolean());
        // Removes the URL that startServer or a test set, so the next test starts without it.
        System.clearProperty("mssdk.init.url");
        MsBaseProxy.sActivity = null;
        setStatic(MsPolyProxy.class, null, "sendMessageMethod", null);
        setStatic(MsSDKUnityVideoImpl.class, null, "instance", null);
        setStatic(MsSDKUnityInterstitialImpl.class, null, "instance", null);
    }

    /** Runs the main looper (its clock moves 20 ms a step) until the condition holds, 20 s at most. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The 20 s deadline is wall time. Each pass moves the looper clock 20 ms but sleeps only 2
        // ms, so looper time runs well ahead of real time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // This fails with the description only once the deadline has passed and the condition
            // still does not hold.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The short real sleep gives worker threads time to finish before the condition is
            // checked again.
            Thread.sleep(2);
        }
    }

    /** Starts the config server from its data file and points the SDK at it. */
    public static OnlineConfigServer startServer() throws Exception {
        OnlineConfigServer server = OnlineConfigServer.fromDataFile();
        // The SDK reads its config address from this system property. reset clears it again.
        System.setProperty("mssdk.init.url", server.url());
        return server;
    }

    /** A listener that records "success" or "fail:" + message. */
    public static MsSdkInitializationListener recorder(final List<String> results) {
        // The list receives callbacks from whatever thread the SDK uses. MsSDKTest passes a
        // CopyOnWriteArrayList.
        return new MsSdkInitializationListener() {
            @Override
            public void onInitializationSuccess() {
                results.add("success");
            }

            @Override
            public void onInitializationFail(String errorMsg) {
                results.add("fail:" + errorMsg);
            }
        };
    }
}
