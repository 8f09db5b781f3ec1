/*
 * Contract for drawing a DGAdBaseNativeAd subtype T: supports says whether an ad is handled, and
 * createAdView and renderAdView take a layout index.
 */
package com.ixnotia.admediation.natives;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface DGAdNativeAdRenderer<T extends DGAdBaseNativeAd> {
    boolean supports(@NonNull final DGAdBaseNativeAd nativeAd);

    @NonNull View createAdView(@NonNull final Context context, @Nullable final ViewGroup parent, @Nullable T nativeAd, int index);
    void renderAdView(@NonNull final View view, @NonNull final T nativeAd, int index);

    void setBackgroundColor(@NonNull final View view, final int color);
}
