package com.zaldavan.sdk.cservice.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.userdata.GlobalData;

/**
 * A rounded button in the SDK's UI colour with an alert dot (news waiting) at its end.
 */
public class CssRoundBtn extends TextView {
    public CssRoundBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setColor(GlobalData.getUiColor());
        background.setCornerRadius(getResources().getDisplayMetrics().density * 20);
        setBackground(background);
    }

    /** View.VISIBLE shows the alert dot, anything else hides it. */
    public void setAlertIconVisible(int visibility) {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, visibility == VISIBLE ? R.drawable.css_alert_dot : 0, 0);
    }
}
