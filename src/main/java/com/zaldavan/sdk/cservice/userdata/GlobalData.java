/*
 * Holds process-wide SDK state in static fields: a weak reference to the application context,
 * product id, AasGgid, Aly token, FAQ type items, UI config, screen settings and UI colors. The
 * getters return whatever was last set and never compute defaults, except that getSubmitModel
 * falls back to NORMAL. Callers such as HttpRequest read the context for network checks and must
 * handle null when no context has been cached or it has been collected.
 */
package com.zaldavan.sdk.cservice.userdata;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.zaldavan.sdk.cservice.base.utils.DeviceInfoHelper;
import com.zaldavan.sdk.cservice.constant.SubmitEntryModelEnum;
import com.zaldavan.sdk.cservice.data.FaqTypeItem;
import com.zaldavan.sdk.cservice.data.ProductUIConfigEntity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * global data
 */
public class GlobalData {

    /**
     * The reference is weak, so holding it never keeps the context alive, and getContext can
     * return null after collection.
     */
    private static WeakReference<Context> sContext;
    private static int screenType;
    private static boolean isSensorLand;

    /**
     * 产品id、AasGgid、token
     */
    private static String sProductId;
    private static String sAasGgid = "";
    private static String sAlyToken;
    private static List<FaqTypeItem> typeItems;
    private static ProductUIConfigEntity uiConfigEntity;
    private static int showDelayTime;
    private static Map cpInfo;

    //UI颜色
    private static int uiColor;
    //半透明颜色
    private static int uiAlphaColor;
    //原颜色字符串
    private static String uiAlphaColorStr;

    private static SubmitEntryModelEnum submitModel;

    /**
     * 缓存application context
     *
     * @param context
     */
    public static void cacheContext(Context context) {
        // A null context is ignored, so an earlier cached context stays in place.
        if (context == null) {
            return;
        }
        if (sContext != null) {
            if (sContext.get() == null) {
                sContext.clear();
                sContext = null;
            }
        }
        // Always stores the application context rather than the one passed in, so an Activity
        // passed here is never held.
        sContext = new WeakReference<Context>(context.getApplicationContext());
    }

    public static Context getContext() {
        if (sContext != null) {
            if (sContext.get() != null) {
                return sContext.get();
            }
        }
        // Returned when nothing was cached or the referent has been collected.
        return null;
    }

    /**
     * 判断产品id和token是否都可用
     *
     * @return boolean 是否可用
     */
    public static boolean isNecessaryParamtersAvailable() {
        // True only when both the product id and the Aly token are non-null and non-empty.
        return !TextUtils.isEmpty(getProductId()) && !TextUtils.isEmpty(getAlyToken());
    }

    public static void setConfig(Context context) {
        // Screen type and sensor orientation are captured once here and not refreshed until
        // setConfig is called again.
        screenType = DeviceInfoHelper.getScreenType(context);
        isSensorLand = DeviceInfoHelper.isSensorLand(context);
    }

    public static int getScreenType() {
        return screenType;
    }

    public static boolean getIsSensorLand() {
        return isSensorLand;
    }

    public static String getProductId() {
        return sProductId;
    }

    public static String getAasGgid() {
        return sAasGgid;
    }

    public static String getAlyToken() {
        return sAlyToken;
    }

    public static void setProductId(String productId) {
        sProductId = productId;
    }

    public static void setAasGgid(String aasGgid) {
        sAasGgid = aasGgid;
    }

    public static void setAlyToken(String token) {
        sAlyToken = token;
    }

    public static List<FaqTypeItem> getTypeItems() {
        return typeItems;
    }

    public static void setTypeItems(List<FaqTypeItem> typeItems) {
        GlobalData.typeItems = typeItems;
    }

    public static int getShowDelayTime() {
        return showDelayTime;
    }

    public static void setShowDelayTime(int timeSecond) {
        showDelayTime = timeSecond;
    }

    public static Map getCpInfo() {
        return cpInfo;
    }

    public static void setCpInfo(Map map) {
        cpInfo = map;
    }

    public static int getUiColor() {
        return uiColor;
    }

    public static void setUiColor(String colorStr) {
        // colorStr must be a form Color.parseColor accepts, or it throws IllegalArgumentException.
        uiColor = Color.parseColor(colorStr);
        // Prefixes alpha 0x33 (51/255, about 20% opacity) to the RGB digits, so "#FF8800" becomes
        // "#33FF8800"; this works only for six-digit "#RRGGBB" input.
        uiAlphaColor = Color.parseColor("#33" + colorStr.replace("#", ""));
        uiAlphaColorStr = colorStr;
    }

    public static String getUiAlphaColorStr() {
        return uiAlphaColorStr;
    }

    public static SubmitEntryModelEnum getSubmitModel() {
        // An unset model reads as NORMAL, so callers never get null.
        return submitModel == null ? SubmitEntryModelEnum.NORMAL : submitModel;
    }

    public static void setSubmitModel(SubmitEntryModelEnum model) {
        submitModel = model;
    }

    public static int getUiAlphaColor() {
        return uiAlphaColor;
    }
}
