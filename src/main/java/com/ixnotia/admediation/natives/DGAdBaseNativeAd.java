package com.ixnotia.admediation.natives;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A network's native ad as a custom event hands it on. Subclasses report the network's
 * impression and click through notifyAdImpressed and notifyAdClicked; DGAdNativeAd listens.
 */
public abstract class DGAdBaseNativeAd {
    public interface NativeEventListener {
        void onAdImpressed();
        void onAdClicked();
    }

    @Nullable
    private NativeEventListener mNativeEventListener;

    public void setNativeEventListener(@Nullable final NativeEventListener nativeEventListener) {
        mNativeEventListener = nativeEventListener;
    }

    /**
     * Registers the ad's view with the network before it is shown.
     */
    public abstract void prepare(@NonNull final View view);

    /**
     * Unregisters the ad's view.
     */
    public abstract void clear(@NonNull final View view);

    /**
     * Releases the network's resources. The ad is not used afterwards.
     */
    public abstract void destroy();

    protected final void notifyAdImpressed() {
        if (mNativeEventListener != null) {
            mNativeEventListener.onAdImpressed();
        }
    }

    protected final void notifyAdClicked() {
        if (mNativeEventListener != null) {
            mNativeEventListener.onAdClicked();
        }
    }
}
