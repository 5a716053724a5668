/*
 * Shows a toast at once; isLong picks the long duration over the short one.
 */
package com.zaldavan.sdk.cservice.base.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showToastTip(Context context, String msg, boolean isLong) {
        Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
