/*
 * Bridges one platform's interstitial custom event to the mediation layer. The constructor builds
 * the event through the factory and sets itself as its listener, and loadAd and show drive the
 * event on the UI thread. Each event callback is reposted to the UI thread, where it tells
 * DGAdAdapter's static hooks (for load and failure only) and then the adapter's own listener. The
 * mLoaded flag is cleared by loadAd and set by the first load callback, so a burst of load
 * callbacks gives one report. Once invalidate drops the custom event, the adapter reads as
 * invalidated and expired, later loads fail and later shows report a dismissal.
 */
package com.ixnotia.admediation.adapter;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.factory.DGAdInterstitialFactory;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdType;

import java.util.Map;

/**
 *@hide
 */
public class DGAdInterstitialAdapter extends DGAdAdapter implements DGAdInterstitialCustomEvent.DGAdInterstitialCustomEventListener {
    /**
     * Callbacks the owner receives, each with the adapter and a new DGAdInfo. Every call site
     * below posts through DGAdUtils.runOnUIThread first.
     */
    public interface DGAdInterstitialAdapterListener {
        void onInterstitialLoaded(final DGAdInterstitialAdapter adapter, final DGAdInfo adInfo);
        void onInterstitialFailed(final DGAdInterstitialAdapter adapter, final DGAdInfo adInfo, final DGAdErrorCode errorCode);
        void onInterstitialShown(final DGAdInterstitialAdapter adapter, final DGAdInfo adInfo);
        void onInterstitialClicked(final DGAdInterstitialAdapter adapter, final DGAdInfo adInfo);
        void onInterstitialDismissed(final DGAdInterstitialAdapter adapter, final DGAdInfo adInfo);
        void onInterstitialExpired(final DGAdInterstitialAdapter adapter, final DGAdInfo adInfo);
        void onLeaveApplication(final DGAdInterstitialAdapter adapter, final DGAdInfo adInfo);
    }

    private DGAdInterstitialCustomEvent mCustomEvent = null;
    private DGAdInterstitialAdapterListener mListener = null;

    /**
     * The custom event is built from the platform and wired to this adapter. Its singleton flag
     * and placement id are read once here.
     */
    public DGAdInterstitialAdapter(final String platformId, final Map<String, Object> serverExtras, final DGAdType adType, final DGAdInterstitialAdapterListener listener) {
        super(platformId, serverExtras, adType);
        this.mListener    = listener;
        this.mCustomEvent = DGAdInterstitialFactory.buildCustomEvent(this.getPlatform());
        // Registering this adapter is what routes the event's callbacks to the onInterstitial
        // methods below.
        this.mCustomEvent.setAdListener(this);
        this.mIsSingleton = mCustomEvent.isSingleton();
        this.mSdkPlacementId = this.mCustomEvent.sdkPlacementId(serverExtras);
    }

    @Override
    public void loadAd() {
        // Off the UI thread this throws only in non-production builds; production only logs and
        // goes on.
        DGAdAssert.checkUiThread();

        if (isInvalidated()) {
            DGAdLog.e("Try to loadAd on invalidated state!");
            // Failing through the callback keeps one failure path: the report goes through the
            // same posted hook and listener call as a failure from the platform.
            this.onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR);
            return;
        }

        // Cleared before the load starts, so the first success callback from this load is the one
        // reported.
        mLoaded = false;
        try {
            mCustomEvent.loadInterstitial(DGAdUtils.getContext(), this, getInfo());
        } catch (Exception e) {
            DGAdLog.e("(interstitial) Loading a custom event threw an exception:%s", e);
            this.onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR);
        }
    }

    /**
     * Shows the loaded ad. An adapter that cannot show reports a dismissal, as the custom event
     * does when its ad is not ready, so the caller goes on as if the ad had closed.
     */
    public void show() {
        DGAdAssert.checkUiThread();

        if (isInvalidated()) {
            DGAdLog.e("Try to show on invalidated state!");
            this.onInterstitialDismissed(null);
            return;
        }
        try {
            mCustomEvent.showInterstitial();
        } catch (Exception e) {
            DGAdLog.e("(interstitial) Showing a custom event threw an exception:%s", e);
            this.onInterstitialDismissed(null);
        }
    }

    @Override
    public boolean isExpired() {
        // With no custom event, as after invalidate, the ad counts as expired.
        return (mCustomEvent != null) ? mCustomEvent.isExpired() : true;
    }

    @Override
    public boolean isInvalidated() {
        return super.isInvalidated() || mCustomEvent == null;
    }

    @Override
    public void invalidate() {
        DGAdAssert.checkUiThread();
        if (mCustomEvent != null) {
            // Errors from the platform's teardown are only logged, so the field is still cleared
            // and the base invalidate still runs.
            try {
                mCustomEvent.onInvalidate();
            } catch (Exception e) {
                DGAdLog.e("Invalidating a custom event threw an exception:%s", e);
            }
        }
        // From here on isInvalidated and isExpired answer true, and loadAd and show report a
        // failure and a dismissal.
        this.mCustomEvent = null;
        super.invalidate();
    }

    @Override
    public void onInterstitialLoaded() {
        final DGAdInterstitialAdapter self = this;
        // The platform may call back on any thread; reposting keeps the reads of mLoaded and the
        // listener calls on the UI thread.
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Only the first load callback after loadAd counts.
                if (!mLoaded) {
                    mLoaded = true;
                    // The static hook hears of the load before the owner's listener does.
                    DGAdAdapter.onAdapterDidLoad(self);
                    if (mListener != null) {
                        mListener.onInterstitialLoaded(self, new DGAdInfo(self));
                    }
                }
            }
        });
    }

    @Override
    public void onInterstitialFailed(final DGAdErrorCode errorCode) {
        final DGAdInterstitialAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Failures pass no mLoaded check and leave the flag as it is, so each one reaches
                // both the hook and the listener.
                DGAdAdapter.onAdapterDidFailWithError(self, errorCode);
                if (mListener != null) {
                    // DGAdInfo copies the platform id now, so the info stays usable if the adapter
                    // is invalidated later.
                    mListener.onInterstitialFailed(self, new DGAdInfo(self), errorCode);
                }
            }
        });
    }

    @Override
    public void onInterstitialDismissed(Object var) {
        final DGAdInterstitialAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // A null listener is allowed; the event is then dropped.
                if (mListener != null) {
                    mListener.onInterstitialDismissed(self, new DGAdInfo(self));
                }
            }
        });
    }

    @Override
    public void onInterstitialClicked(Object var) {
        final DGAdInterstitialAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialClicked(self, new DGAdInfo(self));
                }
            }
        });
    }

    @Override
    public void onInterstitialShown(Object var) {
        final DGAdInterstitialAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialShown(self, new DGAdInfo(self));
                }
            }
        });
    }

    @Override
    public void onInterstitialExpired() {
        final DGAdInterstitialAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialExpired(self, new DGAdInfo(self));
                }
            }
        });
    }

    @Override
    public void onLeaveApplication() {
        final DGAdInterstitialAdapter self = this;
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
