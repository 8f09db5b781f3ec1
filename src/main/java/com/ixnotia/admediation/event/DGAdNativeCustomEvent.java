package com.ixnotia.admediation.event;

import android.content.Context;

import com.ixnotia.admediation.natives.DGAdNativeAd;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

/**
 * Base class for native adapters that the native factory builds by reflection.
 * Subclasses must report results through the listener they are given.
 */
public abstract class DGAdNativeCustomEvent {
    public interface DGAdNativeCustomEventListener{
        /*
         * Your implementation should invoke this when the native ad has loaded.
         */
        void onNativeAdLoaded(DGAdNativeAd nativeAd);

        /*
         * Your implementation should invoke this when the native ad has failed to load.
         */
        void onNativeAdFailed(DGAdErrorCode errorCode);
    }

    private DGAdNativeCustomEventListener mAdListener = null;

    public DGAdNativeCustomEventListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(DGAdNativeCustomEventListener adListener) {
        this.mAdListener = adListener;
    }

    /**
     * A loaded native ad is held until it is shown; by default it never counts as expired.
     */
    public boolean isExpired(){
        return false;
    }

    /*
     * (Required) Subclasses should implement it by requesting a new ad from the third-party SDK, which will in
     * turn call the appropriate listener method depending on the success/failure of the request.
     */
    public abstract void loadNativeAd(Context context, DGAdNativeCustomEventListener listener, Map<String, Object> serverExtras);

    /*
     * Returns the identifier the SDK uses to load ads, taken from the server extras.
     */
    public abstract String sdkPlacementId(Map<String, Object> serverExtras);

    /*
     * The handling of this method should invalidate and release the resources associated with the native ad to prevent memory leaks.
     */
    public abstract void onInvalidate();
}
