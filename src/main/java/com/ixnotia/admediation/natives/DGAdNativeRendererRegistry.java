/*
 * Keeps one shared, ordered renderer list: registration appends, and lookup walks it in
 * registration order, so an earlier renderer wins over a later one for the same ad. Both methods
 * lock the same instance, so registering and looking up from different threads never interleave.
 */
package com.ixnotia.admediation.natives;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide list of native renderers. The first registered renderer that supports an ad
 * renders it.
 */
public class DGAdNativeRendererRegistry {
    private static final DGAdNativeRendererRegistry sInstance = new DGAdNativeRendererRegistry();

    @NonNull
    private final List<DGAdNativeAdRenderer> mAdRenderers = new ArrayList<>();

    public static DGAdNativeRendererRegistry getInstance() {
        return sInstance;
    }

    public synchronized void registerAdRenderer(@NonNull final DGAdNativeAdRenderer renderer) {
        mAdRenderers.add(renderer);
    }

    @Nullable
    public synchronized DGAdNativeAdRenderer getRendererForAd(@NonNull final DGAdBaseNativeAd nativeAd) {
        // Duplicates are kept, but only the first copy of a renderer can ever answer.
        for (DGAdNativeAdRenderer renderer : mAdRenderers) {
            if (renderer.supports(nativeAd)) {
                return renderer;
            }
        }
        // Also null when nothing has been registered yet.
        return null;
    }
}
