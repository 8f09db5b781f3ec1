// Stand-in for the ad network SDK (no ad network here): events of a shown full-screen video.
package com.bytedance.msdk.api.fullVideo;

public interface TTFullVideoAdListener {
    void onFullVideoAdShow();

    void onFullVideoAdClick();

    void onFullVideoAdClosed();

    void onVideoError();

    void onVideoComplete();

    void onSkippedVideo();
}
