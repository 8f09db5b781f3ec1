// Stand-in for the game engine's message bridge (no game engine here): each message the app sends
// to the game is logged as Log.i("UnityMessenger", "<method>(<arg>, <arg>)").
// The ad token and platform are taken as Object: the bridge only prints them.
package com.engin;

import android.util.Log;

/**
 * Every static method hands its own name and arguments to send, which joins them with ", " through
 * String.valueOf and writes one info line; nothing else is delivered and nothing is returned. For
 * example, onDownloadProgress("a.zip", 3, 10) logs "onDownloadProgress(a.zip, 3, 10)", a null
 * argument prints as "null", and onBackPressed logs "onBackPressed()".
 */
public class UnityMessenger {
    public static final String TAG = "UnityMessenger";

    private static void send(String method, Object... args) {
        StringBuilder sb = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(String.valueOf(args[i]));
        }
        Log.i(TAG, sb.append(')').toString());
    }

    public static void onUnityShareResult(boolean success) {
        send("onUnityShareResult", success);
    }

    public static void onBackPressed() {
        send("onBackPressed");
    }

    public static void onAppQuit() {
        send("onAppQuit");
    }

    public static void tapjoyContentIsReady() {
        send("tapjoyContentIsReady");
    }

    public static void addTapjoyCurrency(int amount) {
        send("addTapjoyCurrency", amount);
    }

    public static void videoDismiss(int result) {
        send("videoDismiss", result);
    }

    public static void onNativeXDismissed(String placementId) {
        send("onNativeXDismissed", placementId);
    }

    public static void onBannerShown(Object token, Object platform) {
        send("onBannerShown", token, platform);
    }

    public static void onBannerClicked(Object token, Object platform) {
        send("onBannerClicked", token, platform);
    }

    public static void onBbannerShown(Object token, Object platform) {
        send("onBbannerShown", token, platform);
    }

    public static void onBbannerClicked(Object token, Object platform) {
        send("onBbannerClicked", token, platform);
    }

    public static void onInterstitialShown(Object token, Object platform) {
        send("onInterstitialShown", token, platform);
    }

    public static void onInterstitialClicked(Object token, Object platform) {
        send("onInterstitialClicked", token, platform);
    }

    public static void onInterstitialDismissed(Object token, Object platform) {
        send("onInterstitialDismissed", token, platform);
    }

    public static void onRewardedVideoShown(Object token, Object platform) {
        send("onRewardedVideoShown", token, platform);
    }

    public static void onRewardedVideoClicked(Object token, Object platform) {
        send("onRewardedVideoClicked", token, platform);
    }

    public static void onRewardedVideoDismissed(Object token, Object platform) {
        send("onRewardedVideoDismissed", token, platform);
    }

    public static void onRewardedVideoCompleted(Object token, Object platform) {
        send("onRewardedVideoCompleted", token, platform);
    }

    public static void onNativeAdShown(Object token, Object platform) {
        send("onNativeAdShown", token, platform);
    }

    public static void onNativeAdClicked(Object token, Object platform) {
        send("onNativeAdClicked", token, platform);
    }

    public static void onDownloadCompleted(String fileName) {
        send("onDownloadCompleted", fileName);
    }

    public static void onDownloadFailed(String fileName) {
        send("onDownloadFailed", fileName);
    }

    public static void onDownloadProgress(String fileName, int progress, int total) {
        send("onDownloadProgress", fileName, progress, total);
    }

    public static void interstitialDidShow(String placementId) {
        send("interstitialDidShow", placementId);
    }

    public static void interstitialDidClose(String placementId) {
        send("interstitialDidClose", placementId);
    }

    public static void interstitialDidClick(String placementId) {
        send("interstitialDidClick", placementId);
    }

    public static void startInterstitialDidShow(String placementId) {
        send("startInterstitialDidShow", placementId);
    }

    public static void startInterstitialDidClick(String placementId) {
        send("startInterstitialDidClick", placementId);
    }

    public static void stickeeDidShow(String placementId) {
        send("stickeeDidShow", placementId);
    }

    public static void stickeeDidClick(String placementId) {
        send("stickeeDidClick", placementId);
    }

    public static void moreDidShow(String placementId) {
        send("moreDidShow", placementId);
    }

    public static void moreDidRefresh(long current, long total) {
        send("moreDidRefresh", current, total);
    }
}
