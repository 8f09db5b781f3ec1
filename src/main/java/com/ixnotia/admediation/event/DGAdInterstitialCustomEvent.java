package com.ixnotia.admediation.event;

import android.content.Context;

import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

/**
 * Base class for interstitial adapters that the interstitial factory builds by reflection.
 * Subclasses must report results through the listener they are given.
 */
public abstract class DGAdInterstitialCustomEvent {
    /**
     * Results are reported back through these callbacks. Expiry and leaving the app have no other
     * signal here.
     */
    public interface DGAdInterstitialCustomEventListener{
        /*
         * Your implementation should invoke this when the interstitial has loaded.
         */
        void onInterstitialLoaded();

        /*
         * Your implementation should invoke this when the interstitial has failed to load.
         */
        void onInterstitialFailed(DGAdErrorCode errorCode);

        /*
         * Your implementation should invoke this when the interstitial is dismissed.
         */
        void onInterstitialDismissed(Object var);

        /*
         * Your implementation should invoke this when the interstitial is clicked.
         */
        void onInterstitialClicked(Object var);

        /*
         * Your implementation should invoke this when the interstitial has been shown.
         */
        void onInterstitialShown(Object var);
        void onInterstitialExpired();
        void onLeaveApplication();
    }
    /**
     * Each instance holds its own listener strongly, until it is replaced or set to null.
     */
    private DGAdInterstitialCustomEventListener mAdListener = null;

    public DGAdInterstitialCustomEventListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(DGAdInterstitialCustomEventListener adListener) {
        this.mAdListener = adListener;
    }

    /**
     * By default an ad counts as expired whenever it is not ready. Subclasses that track expiry
     * separately can override this.
     */
    public boolean isExpired(){
        return !this.isReady();
    }

    /*
     * (Required) Subclasses should implement it by requesting a new ad from the third-party SDK, which will in
     * turn call the appropriate listener method depending on the success/failure of the request.
     */
    public abstract void loadInterstitial(Context context, DGAdInterstitialCustomEventListener listener, Map<String, Object> serverExtras);

    /*
     * Returns the identifier the SDK uses to load ads, taken from the server extras.
     */
    public abstract String sdkPlacementId(Map<String, Object> serverExtras);

    /*
     * The handling of this method should invalidate and release the resources associated with the interstitial ad to prevent memory leaks.
     */
    public abstract void onInvalidate();
    /**
     * Defaults to false. Subclasses return true to mark themselves as singletons.
     */
    public boolean isSingleton(){
        return false;
    }

    /*
     * This method displays the interstitial. Implementations
     * should check to make sure the ad is available at this point. If it is, they can then display
     * it.
     */
    public abstract void showInterstitial();

    /*
     * It should return true if there an ad available, false otherwise.
     */
    public abstract boolean isReady();

}
