/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * the library's start-up: keeps the application context and the debug switch, and fills the
 * public params with the app's package name.
 */
package com.openup.common;

import android.content.Context;

import com.openup.common.core.constants.CommonKeys;
import com.openup.common.core.util.PublicParams;

public class CommonConfig {
    private static volatile boolean debuggable;

    public static void init(Context context, boolean overseas) {
        ContextHolder.context = context.getApplicationContext();
        PublicParams.putParam(CommonKeys.packageNameKey, context.getPackageName());
    }

    public static void setDebuggable(boolean enabled) {
        debuggable = enabled;
    }

    public static boolean isDebugEnabled() {
        return debuggable;
    }
}
