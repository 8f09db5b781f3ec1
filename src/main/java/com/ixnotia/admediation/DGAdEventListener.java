package com.ixnotia.admediation;

/**
 * Receives the ad events that DGAdEvent dispatches.
 */
public interface DGAdEventListener {
    /**
     * Answers true when it took the event; later listeners are then not asked.
     */
    boolean onAdDidLoadEvent(DGAdEvent event);
}
