/*
 * Stand-in for the AppLovin MAX SDK, an ad service that cannot run here (com.applovin.**: this
 * class, AppLovinPrivacySettings, AppLovinSdkConfiguration, com.applovin.mediation.**). No
 * network: initializeSdk answers on the main thread with a configuration whose country is the
 * device's; the privacy flags are kept; ads load, show, reward, hide and pay revenue on the
 * schedule of com.applovin.mediation.ads.FullscreenAdStandIn; the mediation debugger is a toast
 * that tells the SDK's state.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.Locale;

public final class AppLovinSdk {
    public static final String VERSION = "11.5.3";
    public static final long INIT_MS = 100;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;
    private static volatile boolean initialized;
    private Context context;
    private String mediationProvider;

    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration() {
        @Override
        public String getCountryCode() {
            return Locale.getDefault().getCountry();
        }
    };

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        instance.context = context;
        return instance;
    }

    /** Whether initializeSdk has answered (ads fail to load before). */
    public static boolean isInitializedStandIn() {
        return initialized;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public void initializeSdk(final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                if (listener != null) listener.onSdkInitialized(configuration);
            }
        }, INIT_MS);
    }

    public void showMediationDebugger() {
        Toast.makeText(context, "MAX mediation debugger: initialized=" + initialized + ", provider=" + mediationProvider
                + ", consent=" + AppLovinPrivacySettings.hasUserConsent(context), Toast.LENGTH_LONG).show();
    }
}
