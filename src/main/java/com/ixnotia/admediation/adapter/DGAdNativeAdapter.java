/*
 * Wraps a platform native-ad custom event, built by DGAdNativeFactory, and relays load results to
 * a DGAdNativeAdapterListener. It follows the banner adapter's pattern: UI-thread loadAd, load
 * exceptions turned into INTERNAL_ERROR, and callbacks moved to the UI thread before the static
 * DGAdAdapter hooks and the listener are notified. A loaded ad is kept in mNativeAd and stamped
 * with a DGAdInfo for this adapter. invalidate tears down the custom event and drops the stored
 * ad.
 */
package com.ixnotia.admediation.adapter;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdNativeCustomEvent;
import com.ixnotia.admediation.factory.DGAdNativeFactory;
import com.ixnotia.admediation.natives.DGAdNativeAd;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdType;

import java.util.Map;

/**
 *@hide
 */
public class DGAdNativeAdapter extends DGAdAdapter implements DGAdNativeCustomEvent.DGAdNativeCustomEventListener {
    /**
     * Only load success and failure are exposed; the native ad object itself is passed on success.
     */
    public interface DGAdNativeAdapterListener {
        void onNativeAdLoaded(final DGAdNativeAdapter adapter, final DGAdNativeAd nativeAd);
        void onNativeAdFailed(final DGAdNativeAdapter adapter, final DGAdErrorCode errorCode);
    }

    private DGAdNativeCustomEvent mCustomEvent = null;
    private DGAdNativeAdapterListener mListener = null;
    /**
     * Replaced by every loaded callback, including repeats, and cleared only by invalidate.
     */
    private DGAdNativeAd mNativeAd        = null;

    public DGAdNativeAdapter(final String platformId, final Map<String, Object> serverExtras, final DGAdType adType) {
        this(platformId, serverExtras, adType, null);
    }

    /**
     * Unlike the banner adapter, the singleton flag is always false rather than read from the
     * custom event.
     */
    public DGAdNativeAdapter(final String platformId, final Map<String, Object> serverExtras, final DGAdType adType, final DGAdNativeAdapterListener listener) {
        super(platformId, serverExtras, adType);
        this.mListener    = listener;
        this.mCustomEvent = DGAdNativeFactory.buildCustomEvent(this.getPlatform());
        this.mCustomEvent.setAdListener(this);
        this.mIsSingleton = false;
        this.mSdkPlacementId = this.mCustomEvent.sdkPlacementId(serverExtras);
    }

    public DGAdNativeAdapterListener getListener() {
        return mListener;
    }

    public void setListener(DGAdNativeAdapterListener listener) {
        this.mListener = listener;
    }

    public DGAdNativeAd getNativeAd() {
        return mNativeAd;
    }

    /**
     * Must be called on the UI thread; an invalidated adapter fails with INTERNAL_ERROR through
     * onNativeAdFailed.
     */
    @Override
    public void loadAd() {
        DGAdAssert.checkUiThread();

        if (isInvalidated()) {
            DGAdLog.e("Try to loadAd on invalidated state!");
            this.onNativeAdFailed(DGAdErrorCode.INTERNAL_ERROR);
            return;
        }

        // mNativeAd is not cleared here, so getNativeAd keeps returning the previous ad until a
        // new one arrives.
        mLoaded = false;
        try {
            mCustomEvent.loadNativeAd(DGAdUtils.getContext(), this, getInfo());
        } catch (Exception e) {
            DGAdLog.e("(native) Loading a custom event threw an exception:%s",e);
            this.onNativeAdFailed(DGAdErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    public boolean isExpired() {
        return (mCustomEvent != null) ? mCustomEvent.isExpired() : true;
    }

    @Override
    public boolean isInvalidated() {
        return super.isInvalidated() || mCustomEvent == null;
    }

    /**
     * Exceptions from onInvalidate are logged so the fields are still cleared and super.invalidate
     * still runs.
     */
    @Override
    public void invalidate() {
        DGAdAssert.checkUiThread();
        if (mCustomEvent != null) {
            try {
                mCustomEvent.onInvalidate();
            } catch (Exception e) {
                DGAdLog.e("Invalidating a custom event threw an exception:%s", e);
            }
        }
        this.mCustomEvent = null;
        this.mNativeAd = null;

        super.invalidate();
    }

    /**
     * The ad is stored and given its DGAdInfo before the mLoaded check. A repeated callback
     * therefore replaces what getNativeAd returns but does not notify again. nativeAd is
     * dereferenced, so it must be non-null.
     */
    @Override
    public void onNativeAdLoaded(final DGAdNativeAd nativeAd) {
        final DGAdNativeAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mNativeAd = nativeAd;
                nativeAd.setAdInfo(new DGAdInfo(self));
                if (!mLoaded) {
                    mLoaded = true;
                    DGAdAdapter.onAdapterDidLoad(self);
                    if (mListener != null) {
                        mListener.onNativeAdLoaded(self,nativeAd);
                    }
                }
            }
        });


    }

    /**
     * Failures are not guarded by mLoaded; each one reaches the static hook and then the listener.
     */
    @Override
    public void onNativeAdFailed(final DGAdErrorCode errorCode) {
        final DGAdNativeAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                DGAdAdapter.onAdapterDidFailWithError(self, errorCode);
                if (mListener != null) {
                    mListener.onNativeAdFailed(self, errorCode);
                }
            }
        });

    }
}
