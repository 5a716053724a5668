/*
 * Base for per-platform SDK initialization. init checks its inputs and state under a lock, starts
 * a timeout, and then runs privacy setup and the subclass's initSdk on a TaskScheduler task. The
 * subclass ends the attempt through markInitSuccess or notifyInitFail. Each of these cancels the
 * timeout and clears the in-progress flag before it calls the stored callback. The atomic flags
 * make repeated init calls return early while an attempt is running or after one has succeeded.
 */
package com.ms.sdk.adapter.networkInit;

import android.content.Context;
import android.text.TextUtils;

import com.ms.sdk.adapter.common.AffInfo;
import com.openup.common.core.service.TaskScheduler;
import com.openup.common.tool.CommonLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * desc: 初始化管理类抽象
 * 多个广告平台需初始化，抽象一个统一的广告平台抽象类：初始化成功 错误 回调
 */
public abstract class MsAdInitManager {

    /**
     * 初始化状态
     */
    public enum InitState {
        /**
         * init status
         */
        NOT_INIT,
        INIT_PENDING,
        INIT_SUCCESS,
        INIT_FAIL
    }

    private AtomicBoolean initialized = new AtomicBoolean(false);
    private AtomicBoolean initInProgress = new AtomicBoolean(false);

    private AdsInitCallback initCallback;
    /**
     * Read by startTimeout: 80 s becomes a delay of 80 * 1000 = 80000 ms.
     */
    protected int timeoutSeconds = 80; //超时时间，默认80秒
    private TrackedRunnable timeoutTask;
    String platformName;

    public MsAdInitManager() {

    }

    public abstract String getPlatformName();

    public abstract String getVersion();
    public abstract void applyCoppa(Context context);

    public abstract void applyGdpr(Context context);

    public abstract void applyCcpa(Context context);

    protected abstract void initSdk(Context context, String serverAppKey, AdsInitCallback callback) throws Exception;

    public synchronized void init(String name, Context context, AffInfo affInfo, AdsInitCallback callback) {
        this.platformName = name;

        if (callback == null) {
            CommonLog.error("AdsInitCallback is null ");
            return;
        }
        // The callback is replaced before the state checks. A repeat call during a running attempt
        // therefore makes the newest callback the one that hears the result.
        this.initCallback = callback;

        // An empty affKey fails at once through the callback, even when an earlier attempt has
        // already succeeded.
        if (TextUtils.isEmpty(affInfo.affKey)) {
            CommonLog.error("affInfo is null ");
            this.initCallback.onInitFail(platformName, " no serverAppKey");
            return;
        }

        if (initialized.get()) {
            CommonLog.info("has inited");
            return;
        }

        if (initInProgress.get()) {
            CommonLog.info("initing");
            return;

        }

        // A null context returns without any callback and without arming the timeout.
        if (context == null) {
            CommonLog.error("activity is null ");
            return;
        }

        // The timeout is armed before the task is queued, so it also covers time spent waiting in
        // the scheduler.
        startTimeout();

        initInProgress.set(true);
        TaskScheduler.execute(new TrackedRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    // Pads the name to 10 characters for aligned logs. A 3-character name gets 7
                    // spaces; a name of 10 or more characters gets none.
                    int blankSpaceCount = getPlatformName().length() < 10 ? (10 - getPlatformName().length()) : 0;
                    StringBuffer sBuffer = new StringBuffer("");
                    if (blankSpaceCount != 0) {
                        for (int i = 0; i < blankSpaceCount; i++) {
                            sBuffer.append(" ");
                        }
                    }
                    CommonLog.info(String.format(" %s\t---version---- %s", getPlatformName() + sBuffer.toString(), getVersion()));
                    // Privacy settings are applied before initSdk so the SDK starts with them.
                    applyGdpr(context);
                    applyCoppa(context);
                    applyCcpa(context);
                    initSdk(context, affInfo.affKey, initCallback);
                } catch (Throwable e) {
                    CommonLog.error(" init has error" + e.getMessage());
                    // Any throw from setup or initSdk, Errors included, ends the attempt as a
                    // failure carrying the exception message.
                    notifyInitFail(platformName, e.getMessage());
                }
            }
        }));
    }

    public boolean isInitialized() {
        return initialized.get();
    }

    public void markInitSuccess() {
        TaskScheduler.cancel(timeoutTask);
        initInProgress.set(false);
        initialized.set(true);
        if (initCallback == null) return;
        initCallback.onInitSuccess(platformName);
    }

    /**
     * Clears initInProgress, so a later init tries again.
     */
    public void notifyInitFail(String affName, String msg) {
        TaskScheduler.cancel(timeoutTask);
        initInProgress.set(false);
        if (initCallback == null) return;
        initCallback.onInitFail(affName, msg);
        initialized.set(false);
    }


    /**
     * A timeout that is currently executing is kept. Otherwise a new one replaces it. It reports
     * "Time Out" as a failure.
     */
    private void startTimeout() {
        if (timeoutTask != null && timeoutTask.isRunning())
            return;
        timeoutTask = new TrackedRunnable(new Runnable() {
            @Override
            public void run() {
                notifyInitFail(platformName, "Time Out");
            }
        });
        TaskScheduler.schedule(timeoutTask, timeoutSeconds * 1000);

    }
}
