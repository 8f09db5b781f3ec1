package com.ixnotia.admediation.type;

/**
 * Min (low-end devices): all placements share one request manager and cache whatever they may.
 * Max: each placement gets its own and skips ids other placements are already requesting.
 */
public enum DGAdCacheStrategy {
    Min,
    Max
}
