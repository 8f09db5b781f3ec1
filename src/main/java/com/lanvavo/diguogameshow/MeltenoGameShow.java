package com.lanvavo.diguogameshow;

import android.app.Activity;

// Melteno house-ad module: the Java side of the native module. The natives below start it and show
// its ads; the static did... methods are called by the native module and reach the delegate.
public class MeltenoGameShow {
    // the activity the module shows its ads in.
    private static Activity sMainActivity;
    // global delegate.
    private static MeltenoGameShowDelegate sDelegate;

    public static void setMainActivity(Activity activity) {
        sMainActivity = activity;
    }

    public static Activity getMainActivity() {
        return sMainActivity;
    }

    // set the global delegate; null clears it and the module's events are then dropped.
    public static void setDelegate(MeltenoGameShowDelegate delegate) {
        sDelegate = delegate;
    }

    // start the house-ad module.
    public static native void start();

    // cache the app config that AppConfig reads.
    public static native void cacheAppConfig();

    // called on app paused.
    public static native void onPause();

    // called on app resumed.
    public static native void onResume();

    // whether a house interstitial is ready.
    public static native boolean hasInterstitial();

    // show a house interstitial.
    public static native void showInterstitial();

    // called by the native module before it shows an interstitial; without a delegate none is shown.
    public static boolean shouldDisplayInterstitial() {
        MeltenoGameShowDelegate delegate = sDelegate;
        return null != delegate && delegate.shouldDisplayInterstitial();
    }

    public static void didDisplayInterstitial(String placementId) {
        MeltenoGameShowDelegate delegate = sDelegate;
        if (null != delegate) {
            delegate.didDisplayInterstitial(placementId);
        }
    }

    public static void didCloseInterstitial() {
        MeltenoGameShowDelegate delegate = sDelegate;
        if (null != delegate) {
            delegate.didCloseInterstitial();
        }
    }

    public static void didClickInterstitial(String placementId) {
        MeltenoGameShowDelegate delegate = sDelegate;
        if (null != delegate) {
            delegate.didClickInterstitial(placementId);
        }
    }

    public static void didDisplayStartInterstitial(String placementId) {
        MeltenoGameShowDelegate delegate = sDelegate;
        if (null != delegate) {
            delegate.didDisplayStartInterstitial(placementId);
        }
    }

    public static void didClickStartInterstitial(String placementId) {
        MeltenoGameShowDelegate delegate = sDelegate;
        if (null != delegate) {
            delegate.didClickStartInterstitial(placementId);
        }
    }

    // the banner item arrives as the JSON that FGAppBannerItem.buildItem parses.
    public static void didDisplayBanner(String placementId, String bannerItem) {
        MeltenoGameShowDelegate delegate = sDelegate;
        if (null != delegate) {
            delegate.didDisplayBanner(placementId, FGAppBannerItem.buildItem(bannerItem));
        }
    }

    public static void didClickBanner(String placementId, String bannerItem) {
        MeltenoGameShowDelegate delegate = sDelegate;
        if (null != delegate) {
            delegate.didClickBanner(placementId, FGAppBannerItem.buildItem(bannerItem));
        }
    }

    public static void didHideBanner(String placementId) {
        MeltenoGameShowDelegate delegate = sDelegate;
        if (null != delegate) {
            delegate.didHideBanner(placementId);
        }
    }

    public static void didDisplayNative(String placementId) {
        MeltenoGameShowDelegate delegate = sDelegate;
        if (null != delegate) {
            delegate.didDisplayNative(placementId);
        }
    }

    public static void didClickNative(String placementId) {
        MeltenoGameShowDelegate delegate = sDelegate;
        if (null != delegate) {
            delegate.didClickNative(placementId);
        }
    }

    public static void didHideNative(String placementId) {
        MeltenoGameShowDelegate delegate = sDelegate;
        if (null != delegate) {
            delegate.didHideNative(placementId);
        }
    }

    public static void didDisplayStickee(String placementId) {
        MeltenoGameShowDelegate delegate = sDelegate;
        if (null != delegate) {
            delegate.didDisplayStickee(placementId);
        }
    }

    public static void didClickStickee(String placementId) {
        MeltenoGameShowDelegate delegate = sDelegate;
        if (null != delegate) {
            delegate.didClickStickee(placementId);
        }
    }

    public static void didRefreshMore(long current, long total) {
        MeltenoGameShowDelegate delegate = sDelegate;
        if (null != delegate) {
            delegate.didRefreshMore(current, total);
        }
    }

    public static void didDisplayMore(String placementId) {
        MeltenoGameShowDelegate delegate = sDelegate;
        if (null != delegate) {
            delegate.didDisplayMore(placementId);
        }
    }

    public static void didClickMore(String placementId) {
        MeltenoGameShowDelegate delegate = sDelegate;
        if (null != delegate) {
            delegate.didClickMore(placementId);
        }
    }

    public static void didDisplayAlert(String placementId) {
        MeltenoGameShowDelegate delegate = sDelegate;
        if (null != delegate) {
            delegate.didDisplayAlert(placementId);
        }
    }

    public static void didClickAlert(String placementId) {
        MeltenoGameShowDelegate delegate = sDelegate;
        if (null != delegate) {
            delegate.didClickAlert(placementId);
        }
    }

    public static void didCacheAlertData() {
        MeltenoGameShowDelegate delegate = sDelegate;
        if (null != delegate) {
            delegate.didCacheAlertData();
        }
    }

    public static void didReciveError(String placementId, String messageId, String error) {
        MeltenoGameShowDelegate delegate = sDelegate;
        if (null != delegate) {
            delegate.didReciveError(placementId, messageId, error);
        }
    }
}
