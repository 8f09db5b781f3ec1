package com.ixnotia.admediation.event;

import android.content.Context;

import com.ixnotia.admediation.type.DGAdErrorCode;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Base class for rewarded video adapters that the rewarded video factory builds by reflection. It
 * supports both a per-instance listener and one process-wide listener.
 */
public abstract class DGAdRewardedVideoCustomEvent {
    public interface DGAdRewardedVideoCustomEventListener{
        void onRewardedVideoLoadSuccess();

        void onRewardedVideoLoadFailure(DGAdErrorCode errorCode);

        void onRewardedVideoStarted(Object var);

        void onRewardedVideoPlaybackError(DGAdErrorCode errorCode);

        void onRewardedVideoClicked(Object var);

        void onRewardedVideoCompleted(Object var);

        void onRewardedVideoClosed(Object var);

        void onRewardedVideoExpired();
    }

    /**
     * Held weakly so this static field never keeps the global listener alive. Once that listener
     * is collected, the getter returns null.
     */
    private static WeakReference<DGAdRewardedVideoCustomEventListener> sAdListener;
    /**
     * Returns null both when no listener was set and when the held one has been collected.
     */
    public static DGAdRewardedVideoCustomEventListener getGlobalAdListener() {
        if(null == sAdListener){
            return null;
        }

        return sAdListener.get();
    }

    public static void setGlobalAdListener(DGAdRewardedVideoCustomEventListener adListener) {
        // Setting the listener that is already held does nothing, so no duplicate reference is
        // created.
        if(getGlobalAdListener() == adListener){
            return;
        }

        // Null clears the global listener outright instead of wrapping null.
        if(null == adListener){
            sAdListener = null;
        }else{
            sAdListener = new WeakReference<>(adListener);
        }
    }

    /**
     * Unlike the global listener, this one is a strong, per-instance reference.
     */
    private DGAdRewardedVideoCustomEventListener mAdListener = null;

    public DGAdRewardedVideoCustomEventListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(DGAdRewardedVideoCustomEventListener adListener) {
        this.mAdListener = adListener;
    }

    /**
     * By default an ad counts as expired whenever it is not ready. Subclasses can override this.
     */
    public boolean isExpired(){
        return !this.isReady();
    }

    /*
     * (Required) Subclasses should implement it by requesting a new ad from the third-party SDK, which will in
     * turn call the appropriate listener method depending on the success/failure of the request.
     */
    public abstract void loadRewardedVideo(Context context, DGAdRewardedVideoCustomEventListener listener, Map<String, Object> serverExtras);

    /*
     * Returns the identifier the SDK uses to load ads, taken from the server extras.
     */
    public abstract String sdkPlacementId(Map<String, Object> serverExtras);

    /*
     * The handling of this method should invalidate and release the resources associated with the rewarded video ad to prevent memory leaks.
     */
    public abstract void onInvalidate();
    public boolean isSingleton(){
        return false;
    }

    /*
     * This method displays the rewarded video.
     * Implementations should check to make sure the ad is available at this point.
     * If it is, they can then display it.
     */
    public abstract void show();

    /*
     * It should return true if there an ad available, false otherwise.
     */
    public abstract boolean isReady();
}
