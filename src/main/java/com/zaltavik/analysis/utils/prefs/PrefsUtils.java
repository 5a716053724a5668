package com.zaltavik.analysis.utils.prefs;

import android.app.Application;
import android.content.Context;

/**
 * The analysis values kept in the application's shared preferences.
 */
public class PrefsUtils {

    private static final String PREFS_NAME = "zaltavik_analysis";

    /**
     * Returns "" for a missing key, and when the application cannot be reached.
     */
    public static String getString(String key) {
        try {
            // The running application, as the platform's ActivityThread knows it.
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
        } catch (Throwable th) {
            return "";
        }
    }
}
