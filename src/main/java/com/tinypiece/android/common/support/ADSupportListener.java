/*
 * Declares the callbacks for banner, bbanner, interstitial, video and native ads, each given an
 * AdInfo, plus argument-free events for the exit and pause dialogs, mediation launch and Tapjoy
 * readiness.
 */
package com.tinypiece.android.common.support;

/**
 * The ad events ADSupport reports to the game's main activity, on the game handler.
 */
public interface ADSupportListener {
    void onBannerDidLoad(AdInfo ad);
    void onBannerDidShow(AdInfo ad);
    void onBannerDidClick(AdInfo ad);

    void onBbannerDidLoad(AdInfo ad);
    void onBbannerDidShow(AdInfo ad);
    void onBbannerDidClick(AdInfo ad);

    void onInterstitialDidLoad(AdInfo ad);
    void onInterstitialDidShow(AdInfo ad);
    void onInterstitialDidClick(AdInfo ad);
    void onInterstitialDidDismiss(AdInfo ad);

    void onVideoDidLoad(AdInfo ad);
    void onVideoDidShow(AdInfo ad);
    void onVideoDidClick(AdInfo ad);
    void onVideoDidClose(AdInfo ad);
    /**
     * Only video has completion and playback-failure events, separate from its close.
     */
    void onVideoDidComplete(AdInfo ad);
    void onVideoDidFailToPlay(AdInfo ad);

    void onNativeDidLoad(AdInfo ad);
    void onNativeDidShow(AdInfo ad);
    void onNativeDidClick(AdInfo ad);

    void onExitDialogDidCancel();
    void onPauseDialogDidShow();
    void onPauseDialogDidClose();

    void onAdMediationDidLaunch();

    void tapjoyContentIsReady();
    /**
     * The only callback that carries a number: the Tapjoy currency amount to add.
     */
    void addTapjoyCurrency(int amount);
}
