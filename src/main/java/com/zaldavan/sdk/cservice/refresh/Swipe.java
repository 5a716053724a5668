package com.zaldavan.sdk.cservice.refresh;

/**
 * The listeners of RefreshLayout: its header's tip and height follow the pull, and a pull past
 * the threshold asks for a refresh.
 */
public interface Swipe {
    interface OnChangeViewTip {
        /** tip: the string resource to show. */
        void changeHeadTips(int tip);
    }

    interface OnChangeViewHeight {
        void changeHeadViewHeight(int height);
    }

    interface OnRefreshListener {
        void refresh();
    }
}
