package com.zaldavan.sdk.cservice.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;

import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.userdata.GlobalData;

/**
 * Colours the system bars: the status bar in the SDK's UI colour, the navigation bar black, and
 * in landscape both transparent over the full-screen content.
 */
public class StatusNavUtils {
    public static void setStatusNavBar(Activity activity, int screenType) {
        Window window = activity.getWindow();
        boolean land = screenType == Constants.SCREEN_TYPE_LAND || screenType == Constants.SCREEN_TYPE_REVERSE_LAND;
        window.setStatusBarColor(land ? Color.TRANSPARENT : GlobalData.getUiColor());
        window.setNavigationBarColor(land ? Color.TRANSPARENT : Color.BLACK);
    }
}
