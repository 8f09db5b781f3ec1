/*
 * Declares the callbacks a game-show module reports to through MeltenoGameShow.setDelegate. There
 * is one method for each display, click, hide or close of its interstitial, start interstitial,
 * banner, native, stickee, more and alert formats, plus a progress count, an alert-cache notice
 * and an error report. Only shouldDisplayInterstitial returns a value; every other method is a
 * void notice.
 */
package com.lanvavo.diguogameshow;

/**
 * Receives the events of the Melteno house-ad module (set with MeltenoGameShow.setDelegate).
 */
public interface MeltenoGameShowDelegate {

    // asked before a house interstitial is shown.
    boolean shouldDisplayInterstitial();

    void didDisplayInterstitial(String placementId);

    void didCloseInterstitial();

    void didClickInterstitial(String placementId);

    void didDisplayStartInterstitial(String placementId);

    void didClickStartInterstitial(String placementId);

    /**
     * Banner callbacks pass the FGAppBannerItem involved together with the placement id.
     */
    void didDisplayBanner(String placementId, FGAppBannerItem bannerItem);

    void didClickBanner(String placementId, FGAppBannerItem bannerItem);

    void didHideBanner(String placementId);

    void didDisplayNative(String placementId);

    void didClickNative(String placementId);

    void didHideNative(String placementId);

    void didDisplayStickee(String placementId);

    void didClickStickee(String placementId);

    void didRefreshMore(long current, long total);

    void didDisplayMore(String placementId);

    void didClickMore(String placementId);

    void didDisplayAlert(String placementId);

    void didClickAlert(String placementId);

    void didCacheAlertData();

    void didReciveError(String placementId, String messageId, String error);
}
