/*
 * Gives apps one shared rewarded-video ad object on top of RewardVideoWrapper. The first
 * getInstance call builds it and hands its Activity to both the wrapper and MsSDK, where it
 * becomes the context. The setters log a hint instead of forwarding a null listener or callback.
 */
package com.ms.sdk;

import android.app.Activity;

import com.ms.sdk.wrapper.video.MsRewardVideoAdListener;
import com.ms.sdk.wrapper.video.MsRewardVideoLoadCallback;
import com.ms.sdk.wrapper.video.RewardVideoWrapper;
import com.openup.common.tool.LogUtil;

public class MsRewardVideoAd extends RewardVideoWrapper {
    private static volatile MsRewardVideoAd instance;

    protected MsRewardVideoAd(Activity activity) {
        super(activity);
        MsSDK.rememberActivity(activity);
    }

    /**
     * Double-checked locking on the volatile field; later calls return the existing object and
     * ignore their Activity, so it is not recorded again.
     */
    public static MsRewardVideoAd getInstance(Activity activity) {
        if (instance == null) {
            synchronized (MsRewardVideoAd.class) {
                if (instance == null) {
                    instance = new MsRewardVideoAd(activity);
                }
            }
        }
        return instance;
    }

    @Override
    public void setVideoAdListener(MsRewardVideoAdListener adListener) {
        if (adListener == null) {
            LogUtil.tipLog("MsRewardVideoAdListener, 不要传入null");
            return;

        }
        super.setVideoAdListener(adListener);
    }

    @Override
    public void setLoadCallback(MsRewardVideoLoadCallback msLoadCallback) {
        if (msLoadCallback == null){
            LogUtil.tipLog("MsRewardVideoLoadCallback, mAdsCallback不要传入null");
            return;
        }
        super.setLoadCallback(msLoadCallback);
    }
}
