/*
 * Wraps a platform banner custom event, built by DGAdBannerFactory, and relays its events to a
 * DGAdBannerAdapterListener. The constructor builds the custom event for the platform, registers
 * itself as its listener and copies the singleton flag, placement id and auto-impression flag from
 * it. loadAd runs on the UI thread, resets the loaded state and view, and asks the custom event to
 * load. The custom event's callbacks are moved onto the UI thread, where they update mLoaded and
 * mBannerView, notify the static DGAdAdapter hooks and then the listener. After invalidate the
 * custom event is gone, so isInvalidated is true and a later loadAd reports INTERNAL_ERROR.
 */
package com.ixnotia.admediation.adapter;

import android.view.View;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdBannerCustomEvent;
import com.ixnotia.admediation.factory.DGAdBannerFactory;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdType;

import java.util.Map;

/**
 *@hide
 */
public class DGAdBannerAdapter extends DGAdAdapter implements DGAdBannerCustomEvent.DGAdBannerCustomEventListener {

    /**
     * Copied from the custom event's isAutoLogImpression in the constructor; this class does not
     * change it afterwards.
     */
    protected boolean mIsAutoImpression = false;

    /**
     * Each callback receives the adapter and a DGAdInfo built from it at dispatch time;
     * onBannerLoaded also carries the loaded view.
     */
    public interface DGAdBannerAdapterListener {
        void onBannerLoaded(final DGAdBannerAdapter adapter, final DGAdInfo adInfo, final View view);
        void onBannerFailed(final DGAdBannerAdapter adapter, final DGAdInfo adInfo, final DGAdErrorCode errorCode);
        void onBannerClicked(final DGAdBannerAdapter adapter, final DGAdInfo adInfo);
        void onBannerExpanded(final DGAdBannerAdapter adapter, final DGAdInfo adInfo);
        void onBannerCollapsed(final DGAdBannerAdapter adapter, final DGAdInfo adInfo);
        void onBannerImpression(final DGAdBannerAdapter adapter, final DGAdInfo adInfo);
        void onLeaveApplication(final DGAdBannerAdapter adapter, final DGAdInfo adInfo);
    }

    /**
     * Cleared by each loadAd and by invalidate; set only by the first onBannerLoaded after a load.
     */
    private View mBannerView                        = null;
    private DGAdBannerCustomEvent mCustomEvent     = null;

    private DGAdBannerAdapterListener mListener = null;

    public boolean isAutoImpression() {
        return mIsAutoImpression;
    }

    /**
     * Leaves the listener null; events are then dropped until setListener is called.
     */
    public DGAdBannerAdapter(final String platformId, final Map<String, Object> serverExtras, final DGAdType adType) {
        this(platformId, serverExtras, adType, null);
    }

    /**
     * The factory result is used immediately, so it must be non-null. setAdListener(this) is
     * called before sdkPlacementId and the flags are read.
     */
    public DGAdBannerAdapter(final String platformId, final Map<String, Object> serverExtras, DGAdType adType, DGAdBannerAdapterListener listener) {
        super(platformId, serverExtras, adType);
        this.mListener    = listener;
        this.mCustomEvent = DGAdBannerFactory.buildCustomEvent(this.getPlatform());
        this.mCustomEvent.setAdListener(this);
        this.mIsSingleton = mCustomEvent.isSingleton();
        this.mSdkPlacementId = this.mCustomEvent.sdkPlacementId(serverExtras);
        this.mIsAutoImpression = this.mCustomEvent.isAutoLogImpression();
    }

    public DGAdBannerAdapterListener getListener() {
        return mListener;
    }

    public void setListener(DGAdBannerAdapterListener listener) {
        this.mListener = listener;
    }

    public View getBannerView() {
        return mBannerView;
    }

    /**
     * Must be called on the UI thread. An invalidated adapter reports failure through the same
     * onBannerFailed path that platform failures use.
     */
    @Override
    public void loadAd() {
        DGAdAssert.checkUiThread();

        if (isInvalidated()) {
            DGAdLog.e("Try to loadAd on invalidated state!");
            this.onBannerFailed(DGAdErrorCode.INTERNAL_ERROR);
            return;
        }
        // Reset before loading so the first onBannerLoaded for this load is accepted and stored.
        mLoaded = false;
        mBannerView = null;
        // An exception thrown by the custom event's load is turned into an INTERNAL_ERROR failure
        // instead of propagating to the caller.
        try {
            mCustomEvent.loadBanner(DGAdUtils.getContext(), this, getInfo());
        } catch (Exception e) {
            DGAdLog.e("(banner) Loading a custom event threw an exception:%s",e);
            this.onBannerFailed(DGAdErrorCode.INTERNAL_ERROR);
        }
    }

    /**
     * With no custom event, for example after invalidate, the ad counts as expired.
     */
    @Override
    public boolean isExpired() {
        return (mCustomEvent != null) ? mCustomEvent.isExpired() : true;
    }

    @Override
    public boolean isInvalidated() {
        return super.isInvalidated() || mCustomEvent == null;
    }

    /**
     * Exceptions from onInvalidate are logged and swallowed, so the fields are still cleared and
     * super.invalidate still runs.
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
        this.mBannerView = null;
        super.invalidate();
    }

    /**
     * mLoaded drops repeats until the next loadAd resets it. For example, two loaded callbacks for
     * one load store and report only the first view. onAdapterDidLoad is notified before the
     * listener.
     */
    @Override
    public void onBannerLoaded(final View view) {
        final DGAdBannerAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (!mLoaded) {
                    mLoaded = true;
                    mBannerView = view;
                    DGAdAdapter.onAdapterDidLoad(self);
                    if (mListener != null) {
                        mListener.onBannerLoaded(self, new DGAdInfo(self),view);
                    }
                }
            }
        });
    }

    /**
     * Failures are not guarded by mLoaded and do not change it; every failure reaches the static
     * hook and then the listener.
     */
    @Override
    public void onBannerFailed(final DGAdErrorCode errorCode) {
        final DGAdBannerAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                DGAdAdapter.onAdapterDidFailWithError(self, errorCode);
                if (mListener != null) {
                    mListener.onBannerFailed(self, new DGAdInfo(self),errorCode);
                }
            }
        });
    }

    /**
     * Expand, collapse, click, impression and leave events change no state and are forwarded only
     * when a listener is set.
     */
    @Override
    public void onBannerExpanded() {
        final DGAdBannerAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onBannerExpanded(self, new DGAdInfo(self));
                }
            }
        });
    }

    @Override
    public void onBannerCollapsed() {
        final DGAdBannerAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onBannerCollapsed(self, new DGAdInfo(self));
                }
            }
        });
    }

    @Override
    public void onBannerClicked() {
        final DGAdBannerAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onBannerClicked(self, new DGAdInfo(self));
                }
            }
        });
    }

    @Override
    public void onBannerImpression() {
        final DGAdBannerAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onBannerImpression(self, new DGAdInfo(self));
                }
            }
        });
    }

    @Override
    public void onLeaveApplication() {
        final DGAdBannerAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLeaveApplication(self, new DGAdInfo(self));
                }
            }
        });
    }
}
