/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * stores a start-up switch in the library's preferences.
 */
package com.openup.common.core.util;

import android.content.Context;

import com.openup.common.util.core.PrefsUtil;

public class PrefsHelper {
    public static void init(Context context, String key, boolean value) {
        context.getSharedPreferences(PrefsUtil.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
