/*
 * Decides whether a platform can serve an ad type by sending the type to its factory. The answer
 * is true only when that factory names a class for the platform and reports the class as
 * implemented. A null platform, a null type, or any type without a case gives false.
 */
package com.ixnotia.admediation.factory;

import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

/**
 * Whether an ad type can be served by a platform: the type's factory names a class for it and
 * that class is there.
 */
public class DGAdFactory {
    public static boolean isAdSupported(DGAdPlatform platform, DGAdType type) {
        if (platform == null || type == null) {
            return false;
        }
        String className;
        switch (type) {
            // Banner, Hbanner and Bbanner fall through to the same check, so all three share the
            // banner factory's class.
            case Banner:
            case Hbanner:
            case Bbanner:
                className = DGAdBannerFactory.getClassName(platform);
                return className != null && DGAdBannerFactory.isImplemented(className);
            case Interstitial:
                className = DGAdInterstitialFactory.getClassName(platform);
                return className != null && DGAdInterstitialFactory.isImplemented(className);
            case RewardedVideo:
                className = DGAdRewardedVideoFactory.getClassName(platform);
                return className != null && DGAdRewardedVideoFactory.isImplemented(className);
            case Native:
                className = DGAdNativeFactory.getClassName(platform);
                return className != null && DGAdNativeFactory.isImplemented(className);
            default:
                return false;
        }
    }
}
