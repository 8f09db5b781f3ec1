package com.ixnotia.admediation.event;

import android.content.Context;
import android.view.View;

import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

/**
 * Base class for banner adapters that the banner factory builds by reflection.
 * Subclasses must report results through the listener they are given.
 */
public abstract class DGAdBannerCustomEvent {
    public interface DGAdBannerCustomEventListener{
        /*
         * Your implementation should invoke this when the banner has loaded, with its view.
         */
        void onBannerLoaded(View view);

        /*
         * Your implementation should invoke this when the banner has failed to load.
         */
        void onBannerFailed(DGAdErrorCode errorCode);

        void onBannerExpanded();

        void onBannerCollapsed();

        void onBannerClicked();

        void onBannerImpression();

        void onLeaveApplication();
    }

    private DGAdBannerCustomEventListener mAdListener = null;

    public DGAdBannerCustomEventListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(DGAdBannerCustomEventListener adListener) {
        this.mAdListener = adListener;
    }

    /**
     * A banner refreshes itself; by default it never counts as expired.
     */
    public boolean isExpired(){
        return false;
    }

    /**
     * Defaults to false. Subclasses return true when the impression is to be logged as soon as the
     * view is placed, rather than on the SDK's own show callback.
     */
    public boolean isAutoLogImpression(){
        return false;
    }

    /*
     * (Required) Subclasses should implement it by requesting a new ad from the third-party SDK, which will in
     * turn call the appropriate listener method depending on the success/failure of the request.
     */
    public abstract void loadBanner(Context context, DGAdBannerCustomEventListener listener, Map<String, Object> serverExtras);

    /*
     * Returns the identifier the SDK uses to load ads, taken from the server extras.
     */
    public abstract String sdkPlacementId(Map<String, Object> serverExtras);

    /*
     * The handling of this method should invalidate and release the resources associated with the banner to prevent memory leaks.
     */
    public abstract void onInvalidate();

    public boolean isSingleton(){
        return false;
    }
}
