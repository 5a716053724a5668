package com.ms.sdk.ui;

import android.content.Context;

public class DensityUtil {
    /**
     * dp to pixels at the screen density, rounded: 50 dp at density 3 gives 150.
     */
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
