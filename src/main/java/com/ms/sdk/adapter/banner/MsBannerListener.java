package com.ms.sdk.adapter.banner;

/**
 * What a banner adapter reports while its ad shows.
 */
public interface MsBannerListener {
    void onClicked();
}
