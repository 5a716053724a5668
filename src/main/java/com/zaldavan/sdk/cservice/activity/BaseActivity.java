/*
 * Shared window setup for the SDK activities, done in onCreate before super.onCreate. It removes
 * the title, goes fullscreen with an immersive hidden navigation bar, turns off autofill, creates
 * the SpHelper, and applies status bar, navigation bar and notch handling for the screen type in
 * GlobalData. The orientation at creation is stored in isLand, and onConfigurationChanged then
 * requests that orientation again when the device turns. The showError helpers post toast messages
 * to the UI thread.
 */
package com.zaldavan.sdk.cservice.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldavan.sdk.cservice.base.CSSErrors;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.base.utils.SpHelper;
import com.zaldavan.sdk.cservice.base.utils.ToastUtil;
import com.zaldavan.sdk.cservice.userdata.GlobalData;
import com.zaldavan.sdk.cservice.utils.CutoutUtil;
import com.zaldavan.sdk.cservice.utils.StatusNavUtils;

public class BaseActivity extends AppCompatActivity {
    /**
     * Set to true only in onCreate, from the orientation at that moment, and never reset.
     */
    public boolean isLand;
    /**
     * Read from GlobalData once per onCreate and compared with the Constants screen types.
     */
    private int screenType;
    public SpHelper spHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before content is set, or Android throws, so these
        // calls come before super.onCreate and the subclass's setContentView.
        fullScreen();
        hideNavigationBar(true);
        closeAutoFillonAndroid8();
        checkSpHelper();
        screenType = GlobalData.getScreenType();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLand = true;
        }
        StatusNavUtils.setStatusNavBar(this, screenType);
        // The notch area is used only when the activity starts in landscape.
        if (CutoutUtil.hasNotchScreen(this)) {
            if (isLand)
                CutoutUtil.useNotch(this, screenType);
        }
        super.onCreate(savedInstanceState);
    }

    private void hideNavigationBar(boolean isHide) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The flags replace any earlier systemUiVisibility value on the window attributes.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.setAttributes(params);
    }

    private void fullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * android 8.0上设置decorview不可被自动填充
     */
    private void closeAutoFillonAndroid8() {
        // setImportantForAutofill exists only from API 26, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decorView = getWindow().getDecorView();
            decorView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Turning a landscape-started activity to portrait requests landscape, or reverse
        // landscape, depending on screenType. Any other screenType leaves the request unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isLand) {// 横屏模式下保持横屏
                if (screenType == Constants.SCREEN_TYPE_LAND) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (screenType == Constants.SCREEN_TYPE_REVERSE_LAND) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }
        }
        // A portrait-started activity turned to landscape is forced back to portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!isLand) {// 竖屏模式下强制竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 检查本地存储
     */
    public void checkSpHelper() {
        // Created lazily and reused on later calls.
        if (spHelper == null) {
            spHelper = new SpHelper(this, Constants.SP_NAME);
        }
    }

    public void hideSoftKeyboard() {
        // 隐藏软键盘
        View view = getCurrentFocus();
        // With no focused view there is no window token, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Toast 提示
     */
    protected void showError(final int errorCode) {
        // CSSErrors maps the code to a message, and runOnUiThread lets worker threads call this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToastTip(getApplicationContext(), CSSErrors.getErrorMessage(errorCode), false);
            }
        });
    }

    protected void showError(final String errMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToastTip(getApplicationContext(), errMsg, false);
            }
        });
    }
}
