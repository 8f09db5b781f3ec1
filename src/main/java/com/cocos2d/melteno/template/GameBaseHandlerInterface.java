/*
 * Declares the calls the engine makes into its host activity, in groups: banner, interstitial and
 * rewarded, native, bbanner and stickee, house ads with splash and tapjoy, and SDK and platform
 * services. Readiness checks sit beside the show calls that take the same arguments, so a caller
 * can ask first: isGameInterstitialAdReady with showGameInterstitialAd, hasAdWithPlatforms with
 * showAdWithPlatforms, hasBbanner with showBbanner, isRewardVideoReady with showRewardVideo.
 */
package com.cocos2d.melteno.template;

import android.graphics.Rect;

/**
 * What the game engine calls on the main activity (held by PubShareService): ads, platform facts
 * and system screens.
 */
public interface GameBaseHandlerInterface {
    void loadHandlerPostMethod(Runnable r);

    // banner
    float showAD(boolean isFirstBBanner, boolean force, int time_gap);
    float showBanner(float h, boolean isFirstBBanner, boolean force, int time_gap, String placement, String subPlacement);
    void loadAD();
    void pauseADBanner();
    void resumeADBanner();
    void setADLayoutUp(boolean isUp);

    // interstitial and rewarded
    void setWillShowRewardInterstitial(boolean flag);
    boolean showGameInterstitialAd(String placement, String evt);
    boolean isGameInterstitialAdReady(String placement);
    boolean showAdWithPlatforms(String placement, String evt, long platforms);
    boolean hasAdWithPlatforms(String placement, long platforms);
    boolean showGameRewardedInterstitialAd();
    boolean isGameRewardedInterstitialAdReady();
    boolean isRewardVideoReady();
    void showRewardVideo();
    void setRewardVideoToken(String token);

    // native
    void setWillPausingAllAdsOnNativeShow();
    boolean hasNativeAd();
    boolean hasAdMobNativeAd();
    void setNativeAdRect(float x, float y, float w, float h);
    void showNativeAD(String token, String placement);
    /**
     * Takes the rectangle inline, in the same x, y, w, h order that setNativeAdRect uses, beside
     * the token and placement.
     */
    void showNativeAD(String token, float x, float y, float w, float h, String placement);
    void hideNativeAD(boolean keepSpace);
    /**
     * The animation is one of NativeHelper.NativeAnimation's None, FadeIn, MoveUp or ZoomIn, run
     * over a duration given as a long.
     */
    void doPresentAnimation(NativeHelper.NativeAnimation animation, long duration);
    void pauseNativeAD();
    void resumeNativeAD(String placement);
    boolean hasNativeAdX();
    void showNativeAdX(String icon, String title, int index);

    // bbanner and stickee
    boolean hasBbanner(String placement);
    /**
     * The slot is an android.graphics.Rect, so its edges are whole numbers, unlike the float
     * rectangle of the native calls.
     */
    void showBbanner(String token, String srcPlacement, Rect r, boolean isFirst);
    void hideBbanner(String token, boolean destory);
    void resumeBbanner(String placement, String subPlacement);
    void pauseMCAdStickee();
    void resumeMCAdStickee();

    // house ads, splash, tapjoy
    boolean hasMeltenoInterstitial();
    void showMeltenoInterstitial();
    boolean hasSplashAd();
    void showSplashAd();
    boolean hasTapjoyRewards();
    void showTapjoyRewards();

    // sdk and platform
    void initSdk();
    void loadEcpm();
    boolean isAndroid();
    boolean isAmazon();
    int getPlatform();
    void setIsPlayingMiniGame(boolean isPlaying);
    void startGAIScreenForApp(String container);
    void onIabPurchaseFinished(String skuId);
    void showExitConfirmDlg();
    void saveAssetsFileToSD(String assetFile);
}
