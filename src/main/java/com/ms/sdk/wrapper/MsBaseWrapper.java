package com.ms.sdk.wrapper;

import android.text.TextUtils;

import com.ms.sdk.adapter.BaseAdAdapter;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.managerad.strategy.ParallelStrategy;
import com.ms.sdk.string.AdsStrTable;
import com.openup.common.util.core.EventReporter;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the interstitial and rewarded wrappers share: the placement, the peeked or showing
 * adapter and how long a peek stays good, the load state with the timeout that answers the load
 * callback, the show state that refuses repeated clicks, and the event reports.
 *
 * @param <T> the load callback type
 */
public abstract class MsBaseWrapper<T> {
    /** A peeked adapter is handed out again for this long, counted from the peek or the show. */
    public static final long PEEK_EXPIRY_MS = 30 * 60 * 1000L;
    /** A show that reports nothing for this long no longer blocks the next one. */
    public static final long SHOW_STALE_MS = 10 * 1000L;

    public enum AdsEvent {
        TO_SHOW, DID_SHOW, CLICK, CLOSE, FAILED_SHOW, GIVEN_REWORD, NT_FOUND
    }

    protected String placement;
    protected BaseAdAdapter mShowingAdapter;
    protected ParallelStrategy strategy;
    protected long peekTime;
    /** The showing adapter's listener, as BaseAdAdapter.getListener() describes it for reports. */
    protected String adapterListener;
    protected T loadCallback;
    /** 0 idle, 1 a load callback waits for loadTimeoutTask. */
    protected final AtomicInteger loadState = new AtomicInteger(0);
    protected String failReason;
    protected String impressionId;
    private int showState;
    private long showStateTime;

    /**
     * Answers a waiting load callback when the load timeout ends: success if an ad can be handed
     * out by then, otherwise failure.
     */
    protected final Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (loadState.getAndSet(0) == 0 || loadCallback == null) {
                return;
            }
            if (peekAdapter()) {
                notifyLoadSuccess(loadCallback);
            } else {
                notifyLoadFailed(loadCallback);
            }
        }
    };

    public abstract MsAdType getAdType();

    public abstract boolean isReady();

    public abstract boolean isRewardCallback();

    public abstract void setLoadCallback(T callback);

    protected abstract boolean peekAdapter();

    protected abstract void notifyLoadSuccess(T callback);

    protected abstract void notifyLoadFailed(T callback);

    /** False while an earlier show is still running (a repeated click). */
    protected boolean canShow() {
        return showState == 0 || System.currentTimeMillis() - showStateTime > SHOW_STALE_MS;
    }

    protected void prepareShow() {
        setShowState(1);
    }

    /** Each ad event shows that the current show is still alive. */
    protected void refreshShowState() {
        showStateTime = System.currentTimeMillis();
    }

    protected void setShowState(int state) {
        showState = state;
        showStateTime = System.currentTimeMillis();
    }

    /** The shown ad is done with: the next show needs a new peek. */
    protected void resetShowing() {
        mShowingAdapter = null;
        peekTime = 0;
    }

    protected boolean isAdapterExpired() {
        return System.currentTimeMillis() - peekTime > PEEK_EXPIRY_MS;
    }

    /** No placement yet (it comes with the show) is valid; a blank one is not. */
    protected boolean isPlacementValid() {
        return placement == null || !TextUtils.isEmpty(placement.trim());
    }

    /** The showing ad's unit key, or "" when none. */
    protected String getAdKey() {
        if (mShowingAdapter == null || mShowingAdapter.getAffInfo() == null) {
            return "";
        }
        return mShowingAdapter.getAffInfo().affKey;
    }

    /**
     * Sends the event as _NEW_IL_ + name for interstitials and _NEW_RDA_ + name for rewarded
     * video, with the placement and the showing ad's request id.
     */
    protected void reportAdEvent(AdsEvent event) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AdsStrTable.ADS_MAP_KEY_NAME___ad_id, placement);
        if (mShowingAdapter != null) {
            params.put(AdsStrTable.ADS_MAP_KEY_NAME___req_id, mShowingAdapter.getAdId());
        }
        String prefix = getAdType() == MsAdType.INTERSTITIAL ? "_NEW_IL_" : "_NEW_RDA_";
        EventReporter.getInstance().event(prefix + event.name()).params(params).report();
    }
}
