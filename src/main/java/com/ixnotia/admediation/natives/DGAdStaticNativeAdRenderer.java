package com.ixnotia.admediation.natives;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Renders a static native ad (texts and image URLs, no network view) into the views of the
 * binder's layout. The layout index is ignored: there is one layout.
 */
public class DGAdStaticNativeAdRenderer implements DGAdNativeAdRenderer<DGAdStaticNativeAdRenderer.StaticNativeAd> {
    /**
     * A native ad whose content is plain texts and image URLs.
     */
    public static abstract class StaticNativeAd extends DGAdBaseNativeAd {
        @Nullable public abstract String getTitle();
        @Nullable public abstract String getText();
        @Nullable public abstract String getCallToAction();
        @Nullable public abstract String getIconImageUrl();
        @Nullable public abstract String getMainImageUrl();
        @Nullable public abstract String getPrivacyInformationIconImageUrl();
    }

    @NonNull
    private final DGAdViewBinder mViewBinder;

    public DGAdStaticNativeAdRenderer(@NonNull final DGAdViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    @Override
    public boolean supports(@NonNull final DGAdBaseNativeAd nativeAd) {
        return nativeAd instanceof StaticNativeAd;
    }

    @NonNull
    @Override
    public View createAdView(@NonNull final Context context, @Nullable final ViewGroup parent,
                             @Nullable final StaticNativeAd nativeAd, final int index) {
        return LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(@NonNull final View view, @NonNull final StaticNativeAd nativeAd, final int index) {
        DGAdNativeRendererHelper.addTextView(this.<TextView>find(view, mViewBinder.titleId), nativeAd.getTitle());
        DGAdNativeRendererHelper.addTextView(this.<TextView>find(view, mViewBinder.textId), nativeAd.getText());
        DGAdNativeRendererHelper.addTextView(this.<TextView>find(view, mViewBinder.callToActionId), nativeAd.getCallToAction());
        loadImage(this.<ImageView>find(view, mViewBinder.iconImageId), nativeAd.getIconImageUrl());
        loadImage(this.<ImageView>find(view, mViewBinder.privacyInformationIconImageId), nativeAd.getPrivacyInformationIconImageUrl());

        // The main image fills the media layout, replacing what an earlier render put there.
        ViewGroup mediaLayout = find(view, mViewBinder.mediaLayoutId);
        if (mediaLayout != null) {
            mediaLayout.removeAllViews();
            ImageView mainImageView = new ImageView(view.getContext());
            mediaLayout.addView(mainImageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadImage(mainImageView, nativeAd.getMainImageUrl());
        }
    }

    @Override
    public void setBackgroundColor(@NonNull final View view, final int color) {
        view.setBackgroundColor(color);
    }

    @Nullable
    private <V extends View> V find(@NonNull final View view, final int id) {
        return (id != 0) ? view.<V>findViewById(id) : null;
    }

    private static void loadImage(@Nullable final ImageView imageView, @Nullable final String url) {
        if (imageView == null) {
            return;
        }
        imageView.setImageDrawable(null);
        if (url != null && !url.isEmpty()) {
            DGAdNativeImageHelper.loadImageView(url, imageView);
        }
    }
}
