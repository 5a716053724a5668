/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * values in the library's preferences.
 */
package com.openup.common.util.core;

import android.content.Context;

public class PrefsUtil {
    public static final String PREFS_NAME = "openup_common";

    public static void putLong(Context context, String key, long value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
