/*
 * Bridges rewarded-video ads between a Unity caller and the ad SDK through one shared
 * MsInnerRewardVideoWrapper, created lazily once setActivity has supplied an activity.
 * loadRewardVideo attaches a single load callback whose results go straight to Unity. Show-fail,
 * open, not-rewarded, click, close and reward events are instead queued and drained one per
 * ThreadHelper post, paused while canSendMessages is false. showRewardVideo stamps the place id on
 * the wrapper, and every message uses the wrapper's current place id as its payload.
 */
package com.ms.sdk.unity;

import android.app.Activity;

import com.ms.sdk.debug.DebugSwitch;
import com.ms.sdk.string.AdsStrTable;
import com.ms.sdk.wrapper.video.MsRewardVideoAdListener;
import com.ms.sdk.wrapper.video.MsRewardVideoLoadCallback;
import com.ms.sdk.wrapper.video.RewardVideoWrapper;
import com.openup.common.task.executor.TaskExecutor;
import com.openup.common.tool.ThreadHelper;

import java.util.Vector;

public class MsSDKUnityVideoImpl {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile MsSDKUnityVideoImpl instance = null;
    private MsPolyProxyCallback unityCallback;
    /**
     * Created on the first load that has an activity and kept afterwards; later loads reuse it and
     * only re-register it with the wrapper.
     */
    MsRewardVideoLoadCallback loadCallback;
    private Activity activity;
    /**
     * One wrapper serves every place id; its placeId field changes with each showRewardVideo call.
     */
    private MsInnerRewardVideoWrapper rewardVideoWrapper;
    private boolean canSendMessages = true;
    /**
     * FIFO of Unity messages awaiting delivery; Vector synchronizes each add and remove(0) on its
     * own.
     */
    private Vector<PendingVideoMessage> pendingMessages = new Vector(12);
    // Delivers one queued message to Unity and re-posts itself while more are waiting.
    private Runnable messageFlusher = new Runnable() {
        public void run() {
            if (canSendMessages && pendingMessages.size() > 0) {
                if (unityCallback != null) {
                    // Always takes the head, so messages reach Unity in enqueue order even when
                    // several drain chains overlap.
                    PendingVideoMessage msg = pendingMessages.remove(0);
                    unityCallback.invokeUnitySendMessage(msg.method, msg.message, msg.payload);
                    if (pendingMessages.size() > 0) {
                        ThreadHelper.post(this);
                    }

                }
            }
        }
    };
    /**
     * Load results are sent directly, and all other events go through enqueueMessage. The payload
     * is wrapper.placeId, which stays null until showRewardVideo has set it.
     */
    private MsInnerRewardVideoWrapper.InnerRewardVideoCallback innerCallback = new MsInnerRewardVideoWrapper.InnerRewardVideoCallback() {
        public void onVideoAdLoadSuccess(MsInnerRewardVideoWrapper wrapper) {
            if (unityCallback != null) {
                unityCallback.invokeUnitySendMessage(AdsStrTable.Function_Reward_DidLoadSuccess, AdsStrTable.UNITY_VIDEO_loadok_log, wrapper.placeId);
            }

        }

        public void onVideoAdLoadFail(MsInnerRewardVideoWrapper wrapper) {
            if (unityCallback != null) {
                unityCallback.invokeUnitySendMessage(AdsStrTable.Function_Reward_DidLoadFail, AdsStrTable.UNITY_VIDEO_loadfail_log, wrapper.placeId);
            }

        }

        public void onVideoAdShowFail(MsInnerRewardVideoWrapper wrapper, String reason) {
            if (unityCallback != null) {
                enqueueMessage(AdsStrTable.Function_Reward_DidShowFail, AdsStrTable.UNITY_VIDEO_showfail_log + ": " + reason, wrapper.placeId);
            }

        }

        public void onVideoAdDisplayed(MsInnerRewardVideoWrapper wrapper) {
            if (unityCallback != null) {
                enqueueMessage(AdsStrTable.Function_Reward_DidOpen, AdsStrTable.UNITY_VIDEO_OPEN_log, wrapper.placeId);
            }

        }

        // The reason argument is not put into the message, unlike onVideoAdShowFail, which appends
        // it after a colon.
        public void onVideoAdDontReward(MsInnerRewardVideoWrapper wrapper, String reason) {
            if (unityCallback != null) {
                enqueueMessage(AdsStrTable.Function_Reward_DidAbandon, AdsStrTable.UNITY_VIDEO_NOTGIVEN_log, wrapper.placeId);
            }

        }

        public void onVideoAdClicked(MsInnerRewardVideoWrapper wrapper) {
            if (unityCallback != null) {
                enqueueMessage(AdsStrTable.Function_Reward_DidClick, AdsStrTable.UNITY_VIDEO_CLICK_log, wrapper.placeId);
            }

        }

        public void onVideoAdClosed(MsInnerRewardVideoWrapper wrapper) {
            if (unityCallback != null) {
                enqueueMessage(AdsStrTable.Function_Reward_DidClose, AdsStrTable.UNITY_VIDEO_CLose_log, wrapper.placeId);
            }

        }

        public void onVideoAdReward(MsInnerRewardVideoWrapper wrapper) {
            if (unityCallback != null) {
                enqueueMessage(AdsStrTable.Function_Reward_DidGivien, AdsStrTable.UNITY_VIDEO_GIVEN_log, wrapper.placeId);
            }

        }
    };

    public static MsSDKUnityVideoImpl getInstance() {
        if (instance == null) {
            synchronized(MsSDKUnityVideoImpl.class) {
                if (instance == null) {
                    instance = new MsSDKUnityVideoImpl();
                }
            }
        }

        return instance;
    }

    /**
     * Does nothing without an activity or when a wrapper already exists, so the wrapper keeps the
     * activity it was built with even if setActivity is called again.
     */
    private void createRewardVideoWrapper() {
        if (this.activity != null && this.rewardVideoWrapper == null) {
            this.rewardVideoWrapper = new MsInnerRewardVideoWrapper(this.activity);
            // The wrapper is its own SDK listener and relays each ad event to innerCallback with
            // itself as the argument.
            this.rewardVideoWrapper.setVideoAdListener(this.rewardVideoWrapper);
            this.rewardVideoWrapper.innerCallback = this.innerCallback;
        }

    }

    /**
     * Needs an activity. The first call builds the wrapper if needed and the load callback; every
     * call then registers that same callback with the wrapper.
     */
    protected void loadRewardVideo() {
        if (this.activity != null) {
            if (this.loadCallback == null) {
                if (this.rewardVideoWrapper == null) {
                    this.createRewardVideoWrapper();
                }

                this.loadCallback = new MsRewardVideoLoadCallback() {
                    public void onLoadSuccessed() {
                        // Reads the field when the SDK reports the result, not when the callback
                        // was built.
                        if (rewardVideoWrapper != null) {
                            innerCallback.onVideoAdLoadSuccess(rewardVideoWrapper);
                        }

                    }

                    public void onLoadFailed() {
                        if (rewardVideoWrapper != null) {
                            innerCallback.onVideoAdLoadFail(rewardVideoWrapper);
                        }

                    }
                };
            }

            this.rewardVideoWrapper.setLoadCallback(this.loadCallback);
        }
    }

    protected void setActivity(Activity activity) {
        this.activity = activity;
    }

    protected void setUnityCallback(MsPolyProxyCallback cb) {
        this.unityCallback = cb;
    }

    /**
     * False without an activity; otherwise the wrapper is built on demand and asked whether an ad
     * is ready.
     */
    protected boolean isRewardVideoReady() {
        boolean isReady = false;
        if (this.activity == null) {
            return false;
        } else {
            if (this.rewardVideoWrapper == null) {
                this.createRewardVideoWrapper();
            }

            if (this.rewardVideoWrapper != null) {
                isReady = this.rewardVideoWrapper.isReady();
            }

            return isReady;
        }
    }

    /**
     * Without an activity nothing happens. Unity gets will-open at once, and the show runs 50 ms
     * later, reading placeId at that moment, so a second call within the delay replaces the first
     * id.
     */
    protected void showRewardVideo(final String placeId) {
        if (this.activity == null) {
            return;
        } else {
            if (this.rewardVideoWrapper == null) {
                this.createRewardVideoWrapper();
            }

            if (this.unityCallback != null) {
                this.unityCallback.invokeUnitySendMessage(AdsStrTable.Function_Reward_WillOpen, "", placeId);
            }

            this.rewardVideoWrapper.placeId = placeId;
            TaskExecutor.postDelayed(new Runnable() {
                public void run() {
                    rewardVideoWrapper.show(rewardVideoWrapper.placeId);
                    // The extra plugin-show report runs only while the debug switch is on.
                    if (DebugSwitch.isEnabled()) {
                        rewardVideoWrapper.reportPluginShow("will show reward ad from plugin.");
                    }

                }
            }, 50L);
        }
    }

    /**
     * Turning sending back on, with messages waiting and a Unity callback set, schedules a drain
     * after 100 ms; turning it off leaves the queue intact.
     */
    protected void setCanSendMessages(boolean can) {
        this.canSendMessages = can;
        if (this.canSendMessages && this.unityCallback != null && this.pendingMessages.size() > 0) {
            this.scheduleFlush(100);
        }

    }

    /**
     * ThreadHelper handles both the delay and the post; the gate and the queue are rechecked when
     * the delay ends, so a pause meanwhile means no drain is posted.
     */
    private void scheduleFlush(int delayMs) {
        ThreadHelper.scheduleDelayed(new Runnable() {
            public void run() {
                if (canSendMessages && pendingMessages.size() > 0) {
                    ThreadHelper.post(messageFlusher);
                }

            }
        }, delayMs);
    }

    /**
     * Always queues, even while paused; a 50 ms drain is scheduled only when sending is allowed at
     * call time, and each call schedules its own drain.
     */
    private void enqueueMessage(String method, String message, String payload) {
        PendingVideoMessage pendingMessage = new PendingVideoMessage();
        pendingMessage.method = method;
        pendingMessage.message = message;
        pendingMessage.payload = payload;
        this.pendingMessages.add(pendingMessage);
        if (this.canSendMessages) {
            this.scheduleFlush(50);
        }

    }

    /**
     * One deferred call whose three fields map directly to the arguments of
     * invokeUnitySendMessage; payload holds the place id.
     */
    private class PendingVideoMessage {
        String method;
        String message;
        String payload;
    }

    /**
     * SDK reward-video wrapper that is also its own listener, relaying each ad event to
     * innerCallback and skipping it when none is set.
     */
    private static class MsInnerRewardVideoWrapper extends RewardVideoWrapper implements MsRewardVideoAdListener {
        String placeId;
        InnerRewardVideoCallback innerCallback;

        public MsInnerRewardVideoWrapper(Activity activity) {
            super(activity);
        }

        public void onVideoAdClicked() {
            if (this.innerCallback != null) {
                this.innerCallback.onVideoAdClicked(this);
            }

        }

        public void onVideoAdClosed() {
            if (this.innerCallback != null) {
                this.innerCallback.onVideoAdClosed(this);
            }

        }

        public void onVideoAdDisplayed() {
            if (this.innerCallback != null) {
                this.innerCallback.onVideoAdDisplayed(this);
            }

        }

        public void onVideoAdDontReward(String reason) {
            if (this.innerCallback != null) {
                this.innerCallback.onVideoAdDontReward(this, reason);
            }

        }

        public void onVideoAdReward() {
            if (this.innerCallback != null) {
                this.innerCallback.onVideoAdReward(this);
            }

        }

        public void onVideoAdShowFailed(String reason) {
            if (this.innerCallback != null) {
                this.innerCallback.onVideoAdShowFail(this, reason);
            }

        }

        /**
         * Receives each relayed event together with the wrapper, so the listener can read the
         * wrapper's current place id.
         */
        protected interface InnerRewardVideoCallback {
            void onVideoAdLoadSuccess(MsInnerRewardVideoWrapper wrapper);

            void onVideoAdLoadFail(MsInnerRewardVideoWrapper wrapper);

            void onVideoAdShowFail(MsInnerRewardVideoWrapper wrapper, String reason);

            void onVideoAdDisplayed(MsInnerRewardVideoWrapper wrapper);

            void onVideoAdDontReward(MsInnerRewardVideoWrapper wrapper, String reason);

            void onVideoAdClicked(MsInnerRewardVideoWrapper wrapper);

            void onVideoAdClosed(MsInnerRewardVideoWrapper wrapper);

            void onVideoAdReward(MsInnerRewardVideoWrapper wrapper);
        }
    }
}
