package com.zaldavan.sdk.cservice.userdata;

import android.text.TextUtils;

/**
 * The game-guest id (ggid) comes from the maker's optional account library, looked up by
 * reflection. Without it the ggid stays empty.
 */
public class AASHelper {
    private static final String AAS_CLASS = "com.zaltavik.aas.AASManager";

    public static boolean isExistAASLib() {
        try {
            Class.forName(AAS_CLASS);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** Takes the library's current ggid when it has one. */
    public static void freshGgid() {
        try {
            Object ggid = Class.forName(AAS_CLASS).getMethod("getGgid").invoke(null);
            if (ggid != null && !TextUtils.isEmpty(ggid.toString())) {
                GlobalData.setAasGgid(ggid.toString());
            }
        } catch (Throwable e) {
        }
    }
}
