/*
 * Keeps at most one banner per screen edge of the game activity, creating, hiding, re-showing and
 * destroying each slot's banner in posted tasks that read and write three slot-indexed arrays
 * together. Banner display and click callbacks become Unity messages through the proxy callback;
 * while Unity has no focus they queue in pendingMessages, and onApplicationFocus(true) flushes
 * them in arrival order. setGameActivity must come before showBanner, which otherwise does
 * nothing.
 */
package com.ms.sdk.wrapper.banner;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ms.sdk.string.AdsStrTable;
import com.ms.sdk.unity.MsPolyProxyCallback;
import com.ms.sdk.unity.MsSDKUnityBannerImpl;
import com.openup.common.util.core.ThreadUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's two banner slots, top (0) and bottom (1), over the game activity. Each slot holds
 * one banner placement; its events reach Unity, and wait while the app has no focus. All view
 * work runs on the main thread.
 */
public class MsGameEasyBannerWrapper {
    /**
     * Slot numbers double as indexes into banners, bannerIds and displayed.
     */
    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    private static final MsGameEasyBannerWrapper INSTANCE = new MsGameEasyBannerWrapper();

    /**
     * Starts empty, so get() returns null and showBanner does nothing until setGameActivity; being
     * weak, it does not keep a finished activity alive.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private MsPolyProxyCallback callback;
    /**
     * For a slot, banner and id are set and cleared together, and displayed turns true only after
     * that banner's first onDisplayed.
     */
    private final MsGameBannerAd[] banners = new MsGameBannerAd[2];
    private final String[] bannerIds = new String[2];
    private final boolean[] displayed = new boolean[2];
    /**
     * Each entry is {function, message, bannerId}, the arguments of one held-back send.
     */
    private final List<String[]> pendingMessages = new ArrayList<>();
    private int topPadding;

    public static MsGameEasyBannerWrapper getInstance() {
        return INSTANCE;
    }

    public void setGameActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void setPolyProxyCallback(MsPolyProxyCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows bannerId in the slot: a new id replaces the slot's banner, the same id is shown again
     * after a hide (its ad appears once loaded).
     */
    public void showBanner(final String bannerId, final int position) {
        // Read on the caller's thread, so the task uses this activity even if another one is set
        // before it runs.
        final Activity activity = activityRef.get();
        // A missing activity or an out-of-range slot drops the request silently.
        if (activity == null || position < TOP || position > BOTTOM) {
            return;
        }
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                // A null banner short-circuits the id check, so the null id is never dereferenced.
                // With slot 1 holding "b", showBanner("b", 1) keeps it and showBanner("c", 1)
                // destroys b and builds c.
                if (banners[position] == null || !bannerIds[position].equals(bannerId)) {
                    remove(position);
                    MsGameBannerAd banner = new MsGameBannerAd(activity, bannerId);
                    // The listener keeps this slot and id, so its events carry the id this banner
                    // was made for.
                    banner.setBannerAdListener(listener(position, bannerId));
                    // Full width at its own height, pinned to the top or bottom edge of the
                    // activity's content.
                    activity.addContentView(banner.getBannerView(), new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            position == TOP ? Gravity.TOP : Gravity.BOTTOM));
                    banners[position] = banner;
                    bannerIds[position] = bannerId;
                    // A new top banner takes the stored padding at once.
                    applyTopPadding();
                }
                banners[position].setHiden(false);
                // Visibility is restored here only once the slot has displayed an ad; otherwise
                // the view's visibility is left as it is.
                if (displayed[position]) {
                    banners[position].getBannerView().setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void hideBanner(final int position) {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                // Bounds and null checks run inside the task, so hiding an empty or invalid slot
                // does nothing.
                if (position >= TOP && position <= BOTTOM && banners[position] != null) {
                    // Both the flag and GONE are set; showBanner clears the flag and restores
                    // visibility.
                    banners[position].setHiden(true);
                    banners[position].getBannerView().setVisibility(View.GONE);
                }
            }
        });
    }

    /** Destroys the banner of that id, in whichever slot holds it. */
    public void removeBanner(final String bannerId) {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                for (int position = TOP; position <= BOTTOM; position++) {
                    // Both slots are checked, so an id held in both is removed from both; a null
                    // id matches neither.
                    if (bannerId != null && bannerId.equals(bannerIds[position])) {
                        remove(position);
                    }
                }
            }
        });
    }

    public void setTopBannerTopPadding(final int padding) {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                // Stored even with no top banner, so the next top banner gets it through
                // applyTopPadding.
                topPadding = padding;
                applyTopPadding();
            }
        });
    }

    /** Regaining focus delivers the banner events that waited. */
    public void onApplicationFocus(boolean hasFocus) {
        // Set at once on the caller's thread, so sends after this call go straight through or
        // queue before the flush task runs.
        MsSDKUnityBannerImpl.isAppFocus = hasFocus;
        if (hasFocus) {
            ThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    while (!pendingMessages.isEmpty()) {
                        // Taking from the front delivers the messages in the order they were held.
                        String[] message = pendingMessages.remove(0);
                        send(message[0], message[1], message[2]);
                    }
                }
            });
        }
    }

    private void send(String function, String message, String bannerId) {
        // With no proxy callback the message is dropped, not queued.
        if (callback == null) {
            return;
        }
        if (MsSDKUnityBannerImpl.isAppFocus) {
            callback.invokeUnitySendMessage(function, message, bannerId);
        } else {
            pendingMessages.add(new String[]{function, message, bannerId});
        }
    }

    private MsBannerAdListener listener(final int position, final String bannerId) {
        return new MsBannerAdListener() {
            @Override
            public void onDisplayed() {
                // Marked before sending, so a later showBanner on this slot restores visibility
                // after a hide.
                displayed[position] = true;
                send(AdsStrTable.Function_Banner_DidShow, AdsStrTable.UNITY_BANNER_show_log, bannerId);
            }

            @Override
            public void onClicked() {
                send(AdsStrTable.Function_Banner_DidClick, AdsStrTable.UNITY_BANNER_click_log, bannerId);
            }
        };
    }

    private void applyTopPadding() {
        if (banners[TOP] != null) {
            // Only the top banner gets padding; the bottom banner is never padded.
            banners[TOP].getBannerView().setPadding(0, topPadding, 0, 0);
        }
    }

    private void remove(int position) {
        MsGameBannerAd banner = banners[position];
        if (banner == null) {
            return;
        }
        // The view is fetched before destroy and then detached from whatever parent holds it.
        View view = banner.getBannerView();
        banner.destroy();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Clearing all three lets showBanner rebuild the slot and resets displayed for the next
        // banner.
        banners[position] = null;
        bannerIds[position] = null;
        displayed[position] = false;
    }
}
