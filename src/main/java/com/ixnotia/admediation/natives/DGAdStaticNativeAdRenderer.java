package com.ixnotia.admediation.natives;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The renderer for static native ads that DGAdMediationManager registers. No native ad in this
 * build is a static one, so it supports none and the registry never hands it an ad to render.
 */
public class DGAdStaticNativeAdRenderer implements DGAdNativeAdRenderer<DGAdBaseNativeAd> {
    @NonNull
    private final DGAdViewBinder mViewBinder;

    public DGAdStaticNativeAdRenderer(@NonNull final DGAdViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    @Override
    public boolean supports(@NonNull final DGAdBaseNativeAd nativeAd) {
        return false;
    }

    @NonNull
    @Override
    public View createAdView(@NonNull final Context context, @Nullable final ViewGroup parent,
                             @Nullable final DGAdBaseNativeAd nativeAd, final int index) {
        return LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(@NonNull final View view, @NonNull final DGAdBaseNativeAd nativeAd, final int index) {
    }

    @Override
    public void setBackgroundColor(@NonNull final View view, final int color) {
        view.setBackgroundColor(color);
    }
}
