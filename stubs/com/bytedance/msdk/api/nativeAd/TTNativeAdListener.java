// Stand-in for the ad network SDK (no ad network here): events of a rendered native ad.
package com.bytedance.msdk.api.nativeAd;

public interface TTNativeAdListener {
    void onAdClick();

    void onAdShow();
}
