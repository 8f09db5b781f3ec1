// Stand-in for the ad network SDK (no ad network here): events of a shown banner.
package com.bytedance.msdk.api.banner;

public interface TTAdBannerListener {
    void onAdClicked();

    void onAdLeftApplication();

    void onAdOpened();

    void onAdClosed();

    void onAdShow();
}
