/*
 * Bridges interstitial ads between a Unity caller and the ad SDK, keeping one
 * MsInnerInterstitialWrapper per place id in a shared map. Load, ready-check and show calls need
 * setActivity first; without an activity they return early or report a load failure. Each wrapper
 * is its own SDK listener and forwards events through innerCallback. Load results go straight to
 * Unity, while show, show-fail, click and close events are queued and drained one at a time on
 * TaskExecutor, paused while canSendMessages is false. Closing an ad drops its wrapper, so the
 * next call for that place id builds a fresh one.
 */
package com.ms.sdk.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.ms.sdk.string.AdsStrTable;
import com.ms.sdk.wrapper.interstitial.InterstitialWrapper;
import com.ms.sdk.wrapper.interstitial.MsInterstitialAdListener;
import com.ms.sdk.wrapper.interstitial.MsInterstitialLoadCallback;
import com.openup.common.task.executor.TaskExecutor;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class MsSDKUnityInterstitialImpl {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile MsSDKUnityInterstitialImpl instance = null;
    /**
     * Receives every Unity message; while it is null, events are dropped instead of queued, and
     * already queued messages stay where they are.
     */
    private MsPolyProxyCallback unityCallback;
    private Activity activity;
    /**
     * Keyed by place id; entries are added by getOrCreateWrapper and removed only when that ad
     * reports it has closed.
     */
    private final Map<String, MsInnerInterstitialWrapper> wrappers = new ConcurrentHashMap(2);
    /**
     * Gate for the queue: while false, messages keep accumulating and no drain runs;
     * setCanSendMessages(true) restarts delivery.
     */
    private boolean canSendMessages = true;
    /**
     * FIFO of Unity messages awaiting delivery; Vector synchronizes each add and remove(0) on its
     * own.
     */
    private Vector<PendingInterstitialMessage> pendingMessages = new Vector(12);
    // Delivers one queued message to Unity and re-posts itself while more are waiting.
    private Runnable messageFlusher = new Runnable() {
        public void run() {
            if (canSendMessages && pendingMessages.size() > 0) {
                if (unityCallback != null) {
                    // Always takes the head, so messages reach Unity in enqueue order even when
                    // several drain chains overlap.
                    PendingInterstitialMessage msg = pendingMessages.remove(0);
                    unityCallback.invokeUnitySendMessage(msg.method, msg.message, msg.payload);
                    if (pendingMessages.size() > 0) {
                        // Re-posting instead of looping sends one message per executor turn; for
                        // example, three queued events go out over three runs.
                        TaskExecutor.post(this);
                    }

                }
            }
        }
    };


    /**
     * Turns wrapper-level events into Unity messages; the wrapper argument supplies the place id
     * used as the payload.
     */
    private MsInnerInterstitialWrapper.InnerInterstitialCallback innerCallback = new MsInnerInterstitialWrapper.InnerInterstitialCallback() {
        public void onClicked(MsInnerInterstitialWrapper wrapper) {
            if (unityCallback != null) {
                enqueueMessage(AdsStrTable.Function_Interstitial_Didclick, AdsStrTable.UNITY_Interstitial_click_log, wrapper.placeId);
            }

        }

        public void onClosed(MsInnerInterstitialWrapper wrapper) {
            if (unityCallback != null) {
                enqueueMessage(AdsStrTable.Function_Interstitial_Didclose, AdsStrTable.UNITY_Interstitial_close_log, wrapper.placeId);
            }

            // Removing the closed wrapper means a later show, load or ready check for the same
            // place id creates a new wrapper.
            synchronized(wrappers) {
                wrappers.remove(wrapper.placeId);
            }
        }

        public void onDisplayed(MsInnerInterstitialWrapper wrapper) {
            if (unityCallback != null) {
                enqueueMessage(AdsStrTable.Function_Interstitial_Didshow, AdsStrTable.UNITY_Interstitial_show_log, wrapper.placeId);
            }

        }

        public void onDisplayedFail(MsInnerInterstitialWrapper wrapper, String reason) {
            if (unityCallback != null) {
                enqueueMessage(AdsStrTable.Function_Interstitial_DidShowFail, "Interstitial Ad onDisplayedFail() ：" + reason, wrapper.placeId);
            }

        }

        // Load outcomes bypass the queue and reach Unity at once, regardless of canSendMessages.
        public void onLoadFailed(MsInnerInterstitialWrapper wrapper) {
            if (unityCallback != null) {
                unityCallback.invokeUnitySendMessage(AdsStrTable.Function_Interstitial_DidLoadFail, AdsStrTable.UNITY_Interstitial_loadfail_log, wrapper.placeId);
            }

        }

        public void onLoadSuccessed(MsInnerInterstitialWrapper wrapper) {
            if (unityCallback != null) {
                unityCallback.invokeUnitySendMessage(AdsStrTable.Function_Interstitial_DidLoadSuccess, AdsStrTable.UNITY_Interstitial_loadok_log, wrapper.placeId);
            }

        }
    };

    /**
     * Lookup and insertion happen in separate locked sections; a missing entry yields a new
     * wrapper bound to the current activity.
     */
    private MsInnerInterstitialWrapper getOrCreateWrapper(String placeId) {
        MsInnerInterstitialWrapper wrapper = null;
        synchronized(this.wrappers) {
            if (this.wrappers.containsKey(placeId)) {
                wrapper = this.wrappers.get(placeId);
            }
        }

        if (wrapper == null) {
            wrapper = new MsInnerInterstitialWrapper(this.activity, placeId);
            // The wrapper is its own SDK listener, turning no-argument SDK events into
            // InnerInterstitialCallback calls that carry the wrapper.
            wrapper.setInterstitialAdListener(wrapper);
            wrapper.placeId = placeId;
            wrapper.innerCallback = this.innerCallback;
            synchronized(this.wrappers) {
                this.wrappers.put(placeId, wrapper);
            }
        }

        return wrapper;
    }

    /**
     * Does nothing without an activity. Unity first gets the will-show message with empty text,
     * then the actual show runs 50 ms later on TaskExecutor, using the wrapper captured here.
     */
    protected void showInterstitial(final String placeId) {
        if (this.activity != null) {
            final MsInnerInterstitialWrapper wrapper = this.getOrCreateWrapper(placeId);
            if (this.unityCallback != null) {
                this.unityCallback.invokeUnitySendMessage(AdsStrTable.Function_Interstitial_Willshow, "", placeId);
            }

            TaskExecutor.postDelayed(new Runnable() {
                public void run() {
                    wrapper.show();
                }
            }, 50L);
        }
    }

    /**
     * Rejects a missing activity or an empty place id (null or "") with a load-fail message;
     * otherwise it hands the work to the wrapper's prepareLoad.
     */
    protected void loadInterstitial(String placeId) {
        if (this.activity == null) {
            if (this.unityCallback != null) {
                this.unityCallback.invokeUnitySendMessage(AdsStrTable.Function_Interstitial_DidLoadFail, "activity is null", placeId);
            }

        } else {
            if (TextUtils.isEmpty(placeId)) {
                if (this.unityCallback != null) {
                    this.unityCallback.invokeUnitySendMessage(AdsStrTable.Function_Interstitial_DidLoadFail, "the cpPlaceId is empty", placeId);
                }

            } else {
                this.getOrCreateWrapper(placeId).prepareLoad();
            }
        }
    }

    public static MsSDKUnityInterstitialImpl getInstance() {
        if (instance == null) {
            synchronized(MsSDKUnityInterstitialImpl.class) {
                if (instance == null) {
                    instance = new MsSDKUnityInterstitialImpl();
                }
            }
        }

        return instance;
    }

    protected void setActivity(Activity activity) {
        this.activity = activity;
    }

    protected void setUnityCallback(MsPolyProxyCallback cb) {
        this.unityCallback = cb;
    }

    /**
     * Returns false without an activity; otherwise, checking an unknown place id registers a new
     * wrapper as a side effect.
     */
    protected boolean isInterstitialReady(String placeId) {
        return this.activity == null ? false : this.getOrCreateWrapper(placeId).isReady();
    }

    // Looks up the wrapper but does nothing further with it.
    protected void inspectWrapperOnClick(String placeId, String adUnitId) {
        if (this.wrappers.containsKey(placeId)) {
            MsInnerInterstitialWrapper wrapper = this.wrappers.get(placeId);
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

    // Looks up the wrapper but does nothing further with it.
    protected void inspectWrapperOnClose(String placeId, String adUnitId) {
        if (this.wrappers.containsKey(placeId)) {
            MsInnerInterstitialWrapper wrapper = this.wrappers.get(placeId);
        }

    }

    /**
     * The delayed runnable rechecks the gate and the queue when it fires, so a pause or an emptied
     * queue during the delay means no drain is posted.
     */
    private void scheduleFlush(int delayMs) {
        TaskExecutor.scheduleDelayed(new Runnable() {
            public void run() {
                if (canSendMessages && pendingMessages.size() > 0) {
                    TaskExecutor.post(messageFlusher);
                }

            }
        }, delayMs);
    }

    /**
     * Always queues, even while paused; a 50 ms drain is scheduled only when sending is allowed at
     * the time of the call, and each call schedules its own drain.
     */
    private void enqueueMessage(String method, String message, String payload) {
        PendingInterstitialMessage pendingMessage = new PendingInterstitialMessage();
        pendingMessage.method = method;
        pendingMessage.message = message;
        pendingMessage.payload = payload;
        this.pendingMessages.add(pendingMessage);
        if (this.canSendMessages) {
            this.scheduleFlush(50);
        }

    }

    // Looks up the wrapper but does nothing further with it.
    protected void inspectWrapperOnShow(String placeId, String adUnitId) {
        if (this.wrappers.containsKey(placeId)) {
            MsInnerInterstitialWrapper wrapper = this.wrappers.get(placeId);
        }

    }

    /**
     * One deferred call: method, message and payload map directly to the arguments of
     * invokeUnitySendMessage, and payload holds the place id.
     */
    private class PendingInterstitialMessage {
        String method;
        String message;
        String payload;
    }

    /**
     * SDK interstitial wrapper tied to one place id that is also its own ad listener, relaying
     * each event to innerCallback and skipping it when none is set.
     */
    private static class MsInnerInterstitialWrapper extends InterstitialWrapper implements MsInterstitialAdListener {
        String placeId;
        MsInterstitialLoadCallback loadCallback;
        MsInnerInterstitialWrapper.InnerInterstitialCallback innerCallback;

        public MsInnerInterstitialWrapper(Activity activity, String placeId) {
            super(activity, placeId);
        }

        /**
         * Builds the load callback once and reuses it on later calls, registering it with
         * setLoadCallback each time; its results are forwarded to innerCallback together with this
         * wrapper.
         */
        public void prepareLoad() {
            if (this.loadCallback == null) {
                this.loadCallback = new MsInterstitialLoadCallback() {
                    public void onLoadFailed(String placeId) {
                        if (MsInnerInterstitialWrapper.this.innerCallback != null) {
                            MsInnerInterstitialWrapper.this.innerCallback.onLoadFailed(MsInnerInterstitialWrapper.this);
                        }

                    }

                    public void onLoadSuccessed(String placeId) {
                        if (MsInnerInterstitialWrapper.this.innerCallback != null) {
                            MsInnerInterstitialWrapper.this.innerCallback.onLoadSuccessed(MsInnerInterstitialWrapper.this);
                        }

                    }
                };
            }

            this.setLoadCallback(this.loadCallback);
        }

        public void onClicked() {
            if (this.innerCallback != null) {
                this.innerCallback.onClicked(this);
            }

        }

        public void onClosed() {
            if (this.innerCallback != null) {
                this.innerCallback.onClosed(this);
            }

        }

        public void onDisplayed() {
            if (this.innerCallback != null) {
                this.innerCallback.onDisplayed(this);
            }

        }

        public void onShowFailed(String reason) {
            if (this.innerCallback != null) {
                this.innerCallback.onDisplayedFail(this, reason);
            }

        }

        /**
         * Receives each relayed event together with the wrapper, so the listener can read the
         * wrapper's place id.
         */
        protected interface InnerInterstitialCallback {
            void onLoadFailed(MsInnerInterstitialWrapper wrapper);

            void onLoadSuccessed(MsInnerInterstitialWrapper wrapper);

            void onClicked(MsInnerInterstitialWrapper wrapper);

            void onDisplayed(MsInnerInterstitialWrapper wrapper);

            void onDisplayedFail(MsInnerInterstitialWrapper wrapper, String reason);

            void onClosed(MsInnerInterstitialWrapper wrapper);
        }
    }
}
