/*
 * Template base for the SDK screens. onCreate calls the subclass hooks in a fixed order: extra
 * data first, then the layout, then the views, which tints the title bar with the GlobalData
 * colour, then the data. The protected helpers show or hide parts of a shared title bar by looking
 * up fixed view ids, so each subclass layout must contain the ids a helper touches, or
 * findViewById returns null and the call throws. The file also builds StateListDrawable
 * backgrounds that switch between a pressed colour and a normal colour.
 */
package com.zaldavan.sdk.cservice.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.userdata.GlobalData;
import com.google.android.material.tabs.TabLayout;
import com.qmuiteam.qmui.widget.popup.QMUIListPopup;

import java.util.List;

public abstract class AbstractBaseActivity extends BaseActivity {
    private QMUIListPopup mListPopup;

    /**
     * A subclass that overrides this without calling super loses the title bar tint.
     */
    public void initView() {
        changeTitleColor(GlobalData.getUiColor());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity sets up the window before this returns. initExtraData runs before
        // setContentView, so it cannot reach views. initView and initData run after it, because
        // findViewById needs the layout in place.
        super.onCreate(savedInstanceState);
        initExtraData();
        setContentView(getLayoutId());
        initView();
        initData();
    }

    public abstract int getLayoutId();

    public abstract void initData();

    protected abstract void initExtraData();

    /**
     * The click listener is attached even when the view is hidden. A click closes the activity.
     */
    public void showTitleBack(boolean canShow) {

        View view = findViewById(R.id.css_title_back);
        view.setVisibility(canShow ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The colour is an ARGB int as returned by GlobalData.getUiColor, and css_title_rl must be a
     * RelativeLayout in the layout.
     */
    public void changeTitleColor(int color) {

        RelativeLayout relativeLayout = findViewById(R.id.css_title_rl);
        relativeLayout.setBackgroundColor(color);
        relativeLayout.invalidate();

    }

    protected void showTitleClose(boolean canShow) {

        View view = findViewById(R.id.css_title_close);
        view.setVisibility(canShow ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    protected void showTitleName(boolean canShow, String name) {

        RelativeLayout rlTitileText = findViewById(R.id.rl_titile_text);
        rlTitileText.setVisibility(canShow ? View.VISIBLE : View.GONE);
        // When the title is hidden, the method returns before setting text, so any earlier text
        // stays in the TextView.
        if (!canShow) {
            return;
        }
        ((TextView) findViewById(R.id.css_title_tv)).setText(name);
    }

    /**
     * Same as the two-argument form, but it also sets the text colour as an ARGB int.
     */
    protected void showTitleName(boolean canShow, String name, int textCOlor) {
        RelativeLayout rlTitile = findViewById(R.id.rl_titile_text);
        rlTitile.setVisibility(canShow ? View.VISIBLE : View.GONE);
        if (!canShow) {
            return;
        }
        TextView textView = findViewById(R.id.css_title_tv);
        textView.setText(name);
        textView.setTextColor(textCOlor);
    }

    protected void showTitleLargeSearch(boolean canShow) {
        LinearLayout rlTitleLargeSearch = findViewById(R.id.rl_title_largesearch);
        rlTitleLargeSearch.setVisibility(canShow ? View.VISIBLE : View.GONE);
    }

    protected View showTitleShortSearch(boolean canShow) {
        LinearLayout rlTitleShortSearch = findViewById(R.id.rl_title_shortsearch);
        rlTitleShortSearch.setVisibility(canShow ? View.VISIBLE : View.GONE);
        // The container is returned so the caller can attach its own click handling.
        return rlTitleShortSearch;
    }

    /**
     * Each call with canShow true appends tabs and adds another listener, so calling it twice
     * gives duplicate tabs and double callbacks. names must not be null in that case.
     */
    protected void showTitleTab(boolean canShow, List<String> names, TabLayout.BaseOnTabSelectedListener clickListener) {
        RelativeLayout rlTitileTab = findViewById(R.id.rl_titile_tab);
        rlTitileTab.setVisibility(canShow ? View.VISIBLE : View.GONE);
        if (!canShow)
            return;
        TabLayout tabLayout = findViewById(R.id.css_title_tab_layout);
        for (String name : names) {
            tabLayout.addTab(tabLayout.newTab().setText(name));
        }
        tabLayout.addOnTabSelectedListener(clickListener);
    }

    /**
     * The context is used only to build the Intent. The result comes back to this activity's
     * onActivityResult with requestCode.
     */
    protected void goActvityForResult(Context context, Class goActivity, int requestCode) {
        Intent intent = new Intent(context, goActivity);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Posted with runOnUiThread, so it can be called from request callbacks off the main thread.
     * The reply dot is set on its own, separately from canShow.
     */
    protected void showTitleService(final boolean canShow, final boolean canShowReply,
                                    final TitlePopListWindowListener listener) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View rlTitleService = findViewById(R.id.css_title_service);
                rlTitleService.setVisibility(canShow ? View.VISIBLE : View.GONE);
                ImageView serviceReply = findViewById(R.id.css_title_service_reply);
                if (canShowReply) {
                    serviceReply.setVisibility(View.VISIBLE);
                } else {
                    serviceReply.setVisibility(View.GONE);
                }

                // The row and its inner button both delegate to the same listener, and a null
                // listener turns both clicks into no-ops.
                rlTitleService.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null)
                            listener.onClick();
                    }
                });
                findViewById(R.id.css_title_service_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null)
                            listener.onClick();
                    }
                });

            }
        });


    }

    public interface TitlePopListWindowListener {
        void onClick();
    }

    /**
     * Posted to the UI thread for the same reason as showTitleService, so it can be called from
     * background callbacks.
     */
    protected void showTitleServiceReply(final boolean canShowReply) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView serviceReply = findViewById(R.id.css_title_service_reply);
                serviceReply.setVisibility(canShowReply ? View.VISIBLE : View.GONE);
            }
        });
    }

    protected void showTitleSystemMsg(boolean canShow, View.OnClickListener clickListener) {
        View title_msg = findViewById(R.id.css_title_system_msg);
        title_msg.setVisibility(canShow ? View.VISIBLE : View.GONE);
        // With a null listener, any listener set earlier stays on both views.
        if (clickListener != null) {
            title_msg.setOnClickListener(clickListener);
            findViewById(R.id.css_title_system_msg_btn).setOnClickListener(clickListener);
        }
    }

    protected void showTitleSystemMsgReply(boolean canShowReply) {
        ImageView systemMsgReply = findViewById(R.id.css_title_system_msg_reply);
        systemMsgReply.setVisibility(canShowReply ? View.VISIBLE : View.GONE);
    }

    protected int dp2px(Context context, float dpValue) {
        // The result is truncated by the cast. For example, 16dp at density 2.0 gives 32px, and
        // 16dp at 1.5 gives 24px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * 获取屏幕信息
     *
     * @return Point
     */
    protected Point getScreenMsg(Context context) {
        // The Point is filled with the default display's width in x and its height in y, in
        // pixels.
        Point outSize = new Point();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getSize(outSize);

        return outSize;
    }

    /**
     * @param normalBackground=#FFFFFF pressBackground=#D6D6D6
     * @return Drawable
     * @description: 动态生成一个矩形shape背景的selector
     * @title: getRectangleSelector
     */
    public StateListDrawable getRectangleSelector(String normalBackground, String pressBackground) {
        //shape-normal
        GradientDrawable drawable_normal = new GradientDrawable();//shape默认是rectangle
        // Color.parseColor accepts forms like "#FFFFFF" and throws IllegalArgumentException for a
        // string it cannot parse.
        int color_normal = Color.parseColor(normalBackground);//填充颜色
        drawable_normal.setColor(color_normal);
        drawable_normal.setShape(GradientDrawable.RECTANGLE);

        //shape-press
        GradientDrawable drawable_press = new GradientDrawable();//shape默认是rectangle
        int color_press = Color.parseColor(pressBackground);//填充颜色
        drawable_press.setColor(color_press);
        drawable_press.setShape(GradientDrawable.RECTANGLE);

        //selector
        StateListDrawable selector = new StateListDrawable();

        //定义按下的图片
        selector.addState(new int[]{android.R.attr.state_pressed}, drawable_press);
        //留空的话就是默认（平时）显示的图片
        selector.addState(new int[]{}, drawable_normal);
        // StateListDrawable uses the first entry that matches. The empty state set matches
        // everything, so the pressed entry must be added before it or it would never be shown.
        return selector;
    }

    /**
     * @param normalBackground=#FFFFFF pressBackground=#D6D6D6
     * @return Drawable
     * @description: 动态生成一个带圆角边框的shape背景的selector
     * @title: getRoundBtnSelector
     */
    public StateListDrawable getRoundBtnSelector(String normalBackground, String pressBackground) {
        //shape-press
        GradientDrawable drawable_press = new GradientDrawable();//shape默认是rectangle
        // Both shapes are rounded by 16dp, which dp2px converts with this activity's display
        // density.
        int color_press = Color.parseColor(pressBackground);//填充颜色
        drawable_press.setColor(color_press);
        drawable_press.setShape(GradientDrawable.RECTANGLE);
        // the corners of css_shape_rounded_bg_white_noline
        drawable_press.setCornerRadius(dp2px(this, 16));
        //shape-normal
        GradientDrawable drawable_normal = new GradientDrawable();//shape默认是rectangle
        int color_normal = Color.parseColor(normalBackground);//填充颜色
        drawable_normal.setColor(color_normal);
        drawable_normal.setShape(GradientDrawable.RECTANGLE);
        drawable_normal.setCornerRadius(dp2px(this, 16));

        //selector
        StateListDrawable selector = new StateListDrawable();

        //定义按下的图片
        selector.addState(new int[]{android.R.attr.state_pressed}, drawable_press);
        //留空的话就是默认（平时）显示的图片
        selector.addState(new int[]{}, drawable_normal);

        return selector;
    }

    /**
     * @param defaultColor: 默认颜色
     * @param pressedColor: 按下使用Hex色 例如:"#00ff00"
     */
    public StateListDrawable getRoundBtnSelector(int defaultColor, String pressedColor) {
        // Corner radius 15 and stroke width 1 are raw pixels, not dp. The normal entry is keyed on
        // state_enabled, so a disabled view that is not pressed matches neither entry and shows no
        // background.
        GradientDrawable drawable_pressed = new GradientDrawable();
        drawable_pressed.setColor(Color.parseColor(pressedColor));
        drawable_pressed.setCornerRadius(15);
        drawable_pressed.setStroke(1, Color.parseColor(pressedColor));// 描边

        GradientDrawable drawable_default = new GradientDrawable();
        // defaultColor is passed straight to setColor, so it is read as an ARGB color value.
        drawable_default.setColor(defaultColor);
        drawable_default.setCornerRadius(15);
        drawable_default.setStroke(1, defaultColor);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, drawable_pressed);
        drawable.addState(new int[]{android.R.attr.state_enabled}, drawable_default);
        return drawable;
    }

    /**
     * @description: getRoundBtnSelector PRESS色 NORMAL色
     */
    public StateListDrawable getRoundBtnSelector(String pressedColor, int defaultColor) {
        GradientDrawable drawable_pressed = new GradientDrawable();
        drawable_pressed.setColor(Color.parseColor(pressedColor));
        drawable_pressed.setCornerRadius(15);
        drawable_pressed.setStroke(1, Color.parseColor(pressedColor));// 描边

        GradientDrawable drawable_default = new GradientDrawable();
        drawable_default.setColor(defaultColor);
        drawable_default.setCornerRadius(15);
        drawable_default.setStroke(1, defaultColor);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, drawable_pressed);
        drawable.addState(new int[]{android.R.attr.state_enabled}, drawable_default);
        return drawable;
    }
}
