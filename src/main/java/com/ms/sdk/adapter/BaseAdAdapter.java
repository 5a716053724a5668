package com.ms.sdk.adapter;

import com.ms.sdk.adapter.common.AffInfo;
import com.openup.common.tool.codec.StringCodec;

import java.util.UUID;

/**
 * description: <广告平台的实现基类>
 */
public abstract class BaseAdAdapter implements MsAdAdapter {

    /**
     * 数据AffInfo
     */
    protected AffInfo affInfo;

    /**
     * 是否加载过
     */
    protected boolean loaded;

    /**
     * 监听
     */
    protected MsBaseAdListener listener;
    /**
     * Null until initAdId runs; each call replaces it with a newly encoded random UUID.
     */
    private String adId;

    public void setAffInfo(AffInfo mAffInfo) {
        this.affInfo = mAffInfo;
    }

    public String getAdId() {
        return adId;
    }

    /**
     * Asks the subclass through isReady, unlike isLoaded, which only reads the flag set by
     * markLoaded and markUnloaded.
     */
    public boolean isReadyNow() {
        return isReady();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public AffInfo getAffInfo() {
        return affInfo;
    }

    public void initAdId() {
        this.adId = StringCodec.encode(UUID.randomUUID().toString());
    }

    /**
     * Empty hooks that subclasses may override.
     */
    public void onProgress(int progress) {
    }

    public void onTimestamp(long timestamp) {
    }

    protected void markUnloaded() {
        loaded = false;
    }

    public void setListener(MsBaseAdListener listener) {
        this.listener = listener;
    }

    protected void markLoaded() {
        loaded = true;
    }

    /**
     * Empty hook, run when AdLoadManager moves the adapter to its loaded ads.
     */
    public void onMovedToLoaded() {
    }

    /**
     * The adapters mark themselves loaded when their ad is displayed, and onHidden clears it, so
     * the flag is up exactly while the ad is on screen.
     */
    public boolean isShowing() {
        return loaded;
    }

    /**
     * A showing ad is alive: AdLoadManager does not destroy it.
     */
    public boolean isAlive() {
        return isShowing();
    }

    public void onHidden() {
        markUnloaded();
    }

    /**
     * The listener as reports name it: its class, or "" when none is set.
     */
    public String getListener() {
        return listener == null ? "" : listener.getClass().getName();
    }
}
