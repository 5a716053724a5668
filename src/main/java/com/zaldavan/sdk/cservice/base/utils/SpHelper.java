/*
 * Opens one private preferences file by name when constructed and writes booleans to it; apply
 * saves each write in the background without blocking the caller.
 */
package com.zaldavan.sdk.cservice.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file.
 */
public class SpHelper {
    private final SharedPreferences prefs;

    public SpHelper(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
