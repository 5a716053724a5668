/*
 * Contract that each interstitial or reward-video ad platform adapter fulfils, covering load,
 * readiness, display, teardown and preload recycling.
 */
package com.ms.sdk.adapter;

import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.managerad.load.LoadCallback;

/**
 * description: <插页和apireward 的 广告平台的实现接口>
 */
public interface MsAdAdapter {

    void load(LoadCallback<String> callback);

    void show();

    boolean isReady();

    void destroy();

    MsAdType getAdType();

    void restoreForPreload();

    void recycleForPreload();
}
