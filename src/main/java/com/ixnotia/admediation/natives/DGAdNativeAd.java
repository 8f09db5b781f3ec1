/*
 * Wraps a platform native ad together with the renderer that draws it. View creation and rendering
 * go to the renderer with the current layout index; prepare, clear and destroy go to the base ad.
 * The base ad's impression and click callbacks are routed back here and passed on once each to the
 * optional listener. After destroy, prepare and clear do nothing and further callbacks are
 * dropped.
 */
package com.ixnotia.admediation.natives;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdStack;

public class DGAdNativeAd {
    @NonNull
    private final DGAdNativeAdRenderer mAdRenderer;
    @NonNull
    private final DGAdBaseNativeAd mBaseNativeAd;
    @Nullable
    private NativeEventListener mNativeEventListener;

    private boolean mIsDestroyed;
    private boolean mRecordedImpression;
    private boolean mIsClicked;

    private DGAdStack<String> mTokens = new DGAdStack<>();
    public DGAdStack<String> getTokens(){
        return this.mTokens;
    }

    private DGAdInfo mAdInfo;
    public DGAdInfo getAdInfo(){
        return this.mAdInfo;
    }
    public void setAdInfo(DGAdInfo adInfo){
        this.mAdInfo = adInfo;
    }

    /**
     * Passed to the renderer in both createAdView and renderAdView and starts at 0; set it before
     * creating the view so both calls use the same layout.
     */
    private int mLayoutIndex = 0;
    public int getLayoutIndex(){
        return this.mLayoutIndex;
    }
    public void setLayoutIndex(int layoutIndex){
        this.mLayoutIndex = layoutIndex;
    }

    public DGAdNativeAd(@NonNull final DGAdBaseNativeAd baseNativeAd, @NonNull DGAdNativeAdRenderer adRenderer) {
        mBaseNativeAd = baseNativeAd;
        // Routes the base ad's callbacks through recordImpression and handleClick, so the
        // once-only and destroyed checks apply to them.
        mBaseNativeAd.setNativeEventListener(new DGAdBaseNativeAd.NativeEventListener() {
            @Override
            public void onAdImpressed() {
                recordImpression();
            }

            @Override
            public void onAdClicked() {
                handleClick();
            }
        });
        mAdRenderer = adRenderer;
        DGAdAssert.checkNotNull(mAdRenderer);
    }

    public DGAdNativeAd(@NonNull final DGAdBaseNativeAd baseNativeAd) {
        // Takes the renderer the shared registry picks for this base ad, then continues as the
        // two-argument constructor.
        this(baseNativeAd, DGAdNativeRendererRegistry.getInstance().getRendererForAd(baseNativeAd));
    }

    public void setNativeEventListener(@Nullable NativeEventListener nativeEventListener) {
        mNativeEventListener = nativeEventListener;
    }

    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    public interface NativeEventListener {
        void onImpression(final DGAdNativeAd nativeAd);
        void onClick(final DGAdNativeAd nativeAd);
    }

    @NonNull
    public DGAdBaseNativeAd getBaseNativeAd() {
        return mBaseNativeAd;
    }

    @NonNull
    public View createAdView(@NonNull final Context context, @Nullable final ViewGroup parent) {
        return mAdRenderer.createAdView(context, parent, mBaseNativeAd, mLayoutIndex);
    }

    public void renderAdView(final View view) {
        mAdRenderer.renderAdView(view, mBaseNativeAd, mLayoutIndex);
    }

    public void setBackgroundColor(View view, int color) {
        mAdRenderer.setBackgroundColor(view, color);
    }

    @NonNull
    public DGAdNativeAdRenderer getAdRenderer() {
        return mAdRenderer;
    }

    public void prepare(@NonNull final View view) {
        if (mIsDestroyed) {
            return;
        }

        mBaseNativeAd.prepare(view);
    }

    public void clear(@NonNull final View view) {
        if (mIsDestroyed) {
            return;
        }

        mBaseNativeAd.clear(view);
    }

    /**
     * Only the first call reaches the base ad; later calls, and any prepare or clear after it, do
     * nothing.
     */
    public void destroy() {
        if (mIsDestroyed) {
            return;
        }

        mBaseNativeAd.destroy();
        mIsDestroyed = true;
    }

    /**
     * Reports at most one impression. The flag is set even when no listener is attached, so an
     * impression that arrives before setNativeEventListener is never reported. For example, two
     * onAdImpressed calls with a listener set produce one onImpression.
     */
    void recordImpression() {
        if (!mRecordedImpression && !mIsDestroyed) {
            if (mNativeEventListener != null) {
                mNativeEventListener.onImpression(this);
            }
            mRecordedImpression = true;
        }
    }

    void handleClick() {
        if (!mIsClicked && !mIsDestroyed) {
            if (mNativeEventListener != null) {
                mNativeEventListener.onClick(this);
            }
            mIsClicked = true;
        }
    }
}
