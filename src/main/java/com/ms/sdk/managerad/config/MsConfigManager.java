/*
 * Lazily created singleton whose start() hands off to OnlineConfig.start(), which registers the
 * network receiver, reports init and fetches the online config.
 */
package com.ms.sdk.managerad.config;

import java.util.List;

/**
 * 广告初始化的逻辑
 */
public class MsConfigManager {

    //所有广告平台都初始化完成，通知出来
    interface MsBidAdapterInitCallback {
        void onAllAadapterInitCompleted(List<String> adPlatformUpNames);
    }

    public static MsConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 启动Manager，读取在线配置。
     */
    public void start() {
        OnlineConfig.getInstance().start();
    }


    /**
     * The instance is created once, on the first getInstance() call, under the JVM's
     * class-initialization locking.
     */
    private static class InstanceHolder {
        private static final MsConfigManager INSTANCE = new MsConfigManager();
    }

    private MsConfigManager() {
    }

}
