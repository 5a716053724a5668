/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * the application context, set by CommonConfig.init (null before).
 */
package com.openup.common;

import android.content.Context;

public class ContextHolder {
    static volatile Context context;

    public static Context getContext() {
        return context;
    }
}
