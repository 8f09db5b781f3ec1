/*
 * Bridges one platform's rewarded video custom event to the mediation layer, in the same shape as
 * the interstitial adapter. The event built by the factory reports to this adapter, loadAd and
 * show run on the UI thread, and each callback is reposted there. It then reaches DGAdAdapter's
 * static hooks (for load success and load failure only) and after that the owner's listener.
 * mLoaded is cleared by loadAd and set by the first success, so repeated success callbacks give
 * one report. Show problems come back as playback errors, not as closes. After invalidate the
 * event is gone, so the adapter reads as invalidated and expired.
 */
package com.ixnotia.admediation.adapter;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.factory.DGAdRewardedVideoFactory;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdType;

import java.util.Map;

/**
 *@hide
 */
public class DGAdRewardedVideoAdapter extends DGAdAdapter implements DGAdRewardedVideoCustomEvent.DGAdRewardedVideoCustomEventListener {
    /**
     * Callbacks the owner receives, each with the adapter and a new DGAdInfo that holds the
     * platform id copied at that moment. Every call below posts to the UI thread before calling
     * them.
     */
    public interface DGAdRewardedVideoAdapterListener {
        void onRewardedVideoLoaded(final DGAdRewardedVideoAdapter adapter, final DGAdInfo adInfo);
        void onRewardedVideoFailed(final DGAdRewardedVideoAdapter adapter, final DGAdInfo adInfo, final DGAdErrorCode errorCode);
        void onRewardedVideoStarted(final DGAdRewardedVideoAdapter adapter, final DGAdInfo adInfo);
        void onRewardedVideoPlaybackError(final DGAdRewardedVideoAdapter adapter, final DGAdInfo adInfo, final DGAdErrorCode errorCode);
        void onRewardedVideoClicked(final DGAdRewardedVideoAdapter adapter, final DGAdInfo adInfo);
        void onRewardedVideoCompleted(final DGAdRewardedVideoAdapter adapter, final DGAdInfo adInfo);
        void onRewardedVideoClosed(final DGAdRewardedVideoAdapter adapter, final DGAdInfo adInfo);
        void onRewardedVideoExpired(final DGAdRewardedVideoAdapter adapter, final DGAdInfo adInfo);
    }

    private DGAdRewardedVideoCustomEvent mCustomEvent = null;
    private DGAdRewardedVideoAdapterListener mListener = null;

    /**
     * The custom event is built from the platform and wired to this adapter. Its singleton flag
     * and placement id are read once here.
     */
    public DGAdRewardedVideoAdapter(final String platformId, final Map<String, Object> serverExtras, final DGAdType adType, final DGAdRewardedVideoAdapterListener listener) {
        super(platformId, serverExtras, adType);
        this.mListener    = listener;
        this.mCustomEvent = DGAdRewardedVideoFactory.buildCustomEvent(this.getPlatform());
        // From here the custom event calls this adapter's onRewardedVideo methods, which forward
        // to mListener.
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
            // Reports through the same posted failure callback the platform would use, so the
            // owner handles one path whatever the cause.
            this.onRewardedVideoLoadFailure(DGAdErrorCode.INTERNAL_ERROR);
            return;
        }

        // Cleared before each load, so the first success of this load is reported once and later
        // duplicates are ignored.
        mLoaded = false;
        try {
            mCustomEvent.loadRewardedVideo(DGAdUtils.getContext(), this, getInfo());
        } catch (Exception e) {
            DGAdLog.e("(rewarded video) Loading a custom event threw an exception:%s", e);
            this.onRewardedVideoLoadFailure(DGAdErrorCode.INTERNAL_ERROR);
        }
    }

    /**
     * Plays the loaded video. An adapter that cannot play reports a playback error, as the custom
     * event does when its video is not ready.
     */
    public void show() {
        DGAdAssert.checkUiThread();

        if (isInvalidated()) {
            DGAdLog.e("Try to show on invalidated state!");
            // An invalidated adapter reports VIDEO_NOT_AVAILABLE, while a throw from the
            // platform's show below reports VIDEO_PLAYBACK_ERROR, so the owner can tell the two
            // apart.
            this.onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_NOT_AVAILABLE);
            return;
        }
        try {
            mCustomEvent.show();
        } catch (Exception e) {
            DGAdLog.e("(rewarded video) Showing a custom event threw an exception:%s", e);
            this.onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_PLAYBACK_ERROR);
        }
    }

    @Override
    public boolean isExpired() {
        // With no custom event, as after invalidate, the video counts as expired.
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
            // Teardown errors are only logged, so the field is still cleared and the base
            // invalidate still runs.
            try {
                mCustomEvent.onInvalidate();
            } catch (Exception e) {
                DGAdLog.e("Invalidating a custom event threw an exception:%s", e);
            }
        }
        // After this isInvalidated and isExpired answer true, so loadAd reports a failure and show
        // reports VIDEO_NOT_AVAILABLE.
        this.mCustomEvent = null;
        super.invalidate();
    }

    @Override
    public void onRewardedVideoLoadSuccess() {
        final DGAdRewardedVideoAdapter self = this;
        // Platform callbacks may come from any thread; reposting keeps mLoaded and the listener on
        // the UI thread.
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Only the first load callback after loadAd counts.
                if (!mLoaded) {
                    mLoaded = true;
                    // The static hook hears of the load before the owner's listener does.
                    DGAdAdapter.onAdapterDidLoad(self);
                    if (mListener != null) {
                        mListener.onRewardedVideoLoaded(self, new DGAdInfo(self));
                    }
                }
            }
        });
    }

    @Override
    public void onRewardedVideoLoadFailure(final DGAdErrorCode errorCode) {
        final DGAdRewardedVideoAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Load failures pass no mLoaded check, so each one reaches the hook and the
                // listener, and the flag is left unchanged.
                DGAdAdapter.onAdapterDidFailWithError(self, errorCode);
                if (mListener != null) {
                    mListener.onRewardedVideoFailed(self, new DGAdInfo(self), errorCode);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoStarted(Object var) {
        final DGAdRewardedVideoAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Playback callbacks such as this one reach only the listener; the static hooks
                // hear only load success and failure.
                if (mListener != null) {
                    mListener.onRewardedVideoStarted(self, new DGAdInfo(self));
                }
            }
        });
    }

    @Override
    public void onRewardedVideoPlaybackError(final DGAdErrorCode errorCode) {
        final DGAdRewardedVideoAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    // Playback errors reach only the listener; unlike load failures, they do not
                    // go to onAdapterDidFailWithError.
                    mListener.onRewardedVideoPlaybackError(self, new DGAdInfo(self), errorCode);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoClicked(Object var) {
        final DGAdRewardedVideoAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRewardedVideoClicked(self, new DGAdInfo(self));
                }
            }
        });
    }

    @Override
    public void onRewardedVideoCompleted(Object var) {
        final DGAdRewardedVideoAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Completion arrives as its own event, apart from onRewardedVideoClosed.
                if (mListener != null) {
                    mListener.onRewardedVideoCompleted(self, new DGAdInfo(self));
                }
            }
        });
    }

    @Override
    public void onRewardedVideoClosed(Object var) {
        final DGAdRewardedVideoAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRewardedVideoClosed(self, new DGAdInfo(self));
                }
            }
        });
    }

    @Override
    public void onRewardedVideoExpired() {
        final DGAdRewardedVideoAdapter self = this;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // A null listener is allowed; the event is then dropped.
                if (mListener != null) {
                    mListener.onRewardedVideoExpired(self, new DGAdInfo(self));
                }
            }
        });
    }
}
