/*
 * Connects a placement to rewarded-video adapters: buildAdapter creates one per platform with this
 * object as its listener, the cache manager is told of loads, and showAD and showADByPlatforms
 * take an adapter from popCache and play it. The adapter's callbacks come back here; load results
 * go to the cache manager, and viewer-facing events go to the placement listener. An adapter stays
 * the current adapter from play until it closes or fails to play, and is then cleared only if it
 * is still the current one.
 */
package com.ixnotia.admediation.placement;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.adapter.DGAdRewardedVideoAdapter;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

/**
 * Rewarded video placement: plays one cached video at a time.
 */

public class DGAdRewardedVideoPlacement extends DGAdPlacement implements DGAdRewardedVideoAdapter.DGAdRewardedVideoAdapterListener
{
    /**
     * @param placementId cms placement id
     */
    public DGAdRewardedVideoPlacement(String placementId)
    {
        super(placementId);
    }

    /**
     * Plays the best cached video, if any.
     *
     * @param force passed on to the base class
     */
    @Override
    public void showAD(boolean force)
    {
        super.showAD(force);
        // Without a cache manager nothing can be popped, so no video plays; the base call still
        // runs first.
        if (this.getCacheMgr() == null) { return; }

        // The result is null when nothing is cached; showAdapter logs that case and returns.
        this.showAdapter(this.popCache());
    }

    /**
     * Plays a cached video of the given platforms, if any.
     *
     * @param platforms platform mask
     */
    @Override
    public void showADByPlatforms(long platforms)
    {
        super.showADByPlatforms(platforms);
        if (this.getCacheMgr() == null) { return; }

        // Same as showAD, limited to platforms in the mask.
        this.showAdapter(this.popCache(platforms));
    }

    /**
     * Makes the adapter the current one, which marks it in use, and plays it.
     */
    protected void showAdapter(DGAdAdapter adapter)
    {
        if (null == adapter) {
            DGAdLog.d("DGAdRewardedVideoPlacement showAdapter no cache!");
            return;
        }

        DGAdLog.d("DGAdRewardedVideoPlacement showAdapter: platformId=%s, grade=%s",
                adapter.getPlatformId(),
                adapter.getGrade());
        // Set before show() so later callbacks can match their adapter against the current one in
        // releaseAdapter.
        this.setCurrentAdapter(adapter);
        ((DGAdRewardedVideoAdapter)adapter).show();
    }

    /**
     * An invalidated adapter is reported as failed and null is returned.
     *
     * @param platformId cms platform id
     */
    @Override
    public DGAdAdapter adapterForPlatform(String platformId)
    {
        DGAdAdapter adapterRet = super.adapterForPlatform(platformId);
        // An invalidated adapter goes through the failure callback, so the cache manager records a
        // failed request for it, and the caller gets null as if no adapter existed.
        if ((adapterRet != null) && adapterRet.isInvalidated()) {
            this.onRewardedVideoFailed((DGAdRewardedVideoAdapter)adapterRet, new DGAdInfo(adapterRet), DGAdErrorCode.ADAPTER_NOT_FOUND);
            adapterRet = null;
        }

        return adapterRet;
    }

    /**
     * @param platformId cms platform id
     */
    @Override
    public DGAdAdapter buildAdapter(String platformId)
    {
        // The adapter gets this platform's settings together with the placement's ad type and this
        // object as listener.
        Map<String, Object> info = this.getPlatformInfo(platformId);

        return new DGAdRewardedVideoAdapter(platformId, info, this.getAdtype(), this);
    }

    /**
     * Releases the shown adapter once its video is over.
     */
    private void releaseAdapter(DGAdAdapter adapter)
    {
        // Checking identity keeps a late close from an older adapter from clearing a newer one
        // that is now current.
        if (adapter == this.getCurrentAdapter()) {
            this.setCurrentAdapter(null);
        }
    }

    @Override
    public void onRewardedVideoLoaded(DGAdRewardedVideoAdapter adapter, DGAdInfo adInfo)
    {
        DGAdLog.v("onRewardedVideoLoaded:%s", adapter.getPlatformId());

        if (this.getCacheMgr() != null) {
            // The cache manager hears of the load before the listener hears of the fill.
            this.getCacheMgr().onAdRequestLoaded(adapter);
        }

        if (this.mListener != null) {
            this.mListener.onPlacementFilled(this, adInfo);
        }
    }

    @Override
    public void onRewardedVideoFailed(DGAdRewardedVideoAdapter adapter, DGAdInfo adInfo, DGAdErrorCode errorCode)
    {
        DGAdLog.v("onRewardedVideoFailed:%s error:%s", adapter.getPlatformId(), errorCode);

        if (this.getCacheMgr() != null) {
            // Load failures reach only the cache manager; the placement listener gets no event for
            // them.
            this.getCacheMgr().onAdRequestFailed(adapter, errorCode.toString());
        }
    }

    @Override
    public void onRewardedVideoStarted(DGAdRewardedVideoAdapter adapter, DGAdInfo adInfo)
    {
        DGAdLog.v("onRewardedVideoStarted:%s", adapter.getPlatformId());

        if (this.mListener != null) {
            // Playback start counts as the impression, with no extra payload.
            this.mListener.onPlacementImpression(this, adInfo, null);
        }
    }

    /**
     * A video that cannot play is over too, so its adapter is released after the listener is told.
     */
    @Override
    public void onRewardedVideoPlaybackError(DGAdRewardedVideoAdapter adapter, DGAdInfo adInfo, DGAdErrorCode errorCode)
    {
        DGAdLog.v("onRewardedVideoPlaybackError:%s error:%s", adapter.getPlatformId(), errorCode);

        if (this.mListener != null) {
            this.mListener.onRewardedVideoDidFailToPlay(this, adInfo);
        }
        // Released after the listener call, so during that call this adapter is still current.
        this.releaseAdapter(adapter);
    }

    @Override
    public void onRewardedVideoClicked(DGAdRewardedVideoAdapter adapter, DGAdInfo adInfo)
    {
        DGAdLog.v("onRewardedVideoClicked:%s", adapter.getPlatformId());

        if (this.mListener != null) {
            this.mListener.onPlacementClick(this, adInfo, null);
        }
    }

    @Override
    public void onRewardedVideoCompleted(DGAdRewardedVideoAdapter adapter, DGAdInfo adInfo)
    {
        DGAdLog.v("onRewardedVideoCompleted:%s", adapter.getPlatformId());

        // Completion does not release the adapter; only a close or a playback error does.
        if (this.mListener != null) {
            this.mListener.onRewardedVideoPlayCompleted(this, adInfo);
        }
    }

    @Override
    public void onRewardedVideoClosed(DGAdRewardedVideoAdapter adapter, DGAdInfo adInfo)
    {
        DGAdLog.v("onRewardedVideoClosed:%s", adapter.getPlatformId());

        if (this.mListener != null) {
            this.mListener.onRewardedVideoDidDisappear(this, adInfo);
        }
        this.releaseAdapter(adapter);
    }

    @Override
    public void onRewardedVideoExpired(DGAdRewardedVideoAdapter adapter, DGAdInfo adInfo)
    {
        DGAdLog.v("onRewardedVideoExpired:%s", adapter.getPlatformId());

        if (this.getCacheMgr() != null) {
            // Expiry reaches only the cache manager; the listener is not told.
            this.getCacheMgr().onCacheExpired(adapter);
        }
    }
}
