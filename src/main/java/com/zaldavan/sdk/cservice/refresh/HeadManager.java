/*
 * Builds a centred TextView header and subscribes it to a RefreshLayout's tip and height
 * callbacks, so the pull gesture sets the header's text and size. The view starts at height zero,
 * showing the pull-down tip.
 */
package com.zaldavan.sdk.cservice.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The header RefreshLayout pulls into view: a tip text whose text and height follow the layout.
 */
public class HeadManager {
    private final TextView headView;

    public HeadManager(Context context, RefreshLayout layout) {
        headView = new TextView(context);
        headView.setGravity(Gravity.CENTER);
        // A height of 0 keeps the header hidden until the first pull sets a height.
        headView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headView.setText(RefreshLayout.PULL_DOWN);
        layout.setOnChangeViewTip(new Swipe.OnChangeViewTip() {
            @Override
            public void changeHeadTips(int tip) {
                headView.setText(tip);
            }
        });
        layout.setOnChangeViewHeight(new Swipe.OnChangeViewHeight() {
            @Override
            public void changeHeadViewHeight(int height) {
                // Negative heights are clamped to 0. The height is changed in place on the
                // existing layout params, so requestLayout is needed for it to take effect.
                headView.getLayoutParams().height = Math.max(height, 0);
                headView.requestLayout();
            }
        });
    }

    public View getHeadView() {
        return headView;
    }
}
