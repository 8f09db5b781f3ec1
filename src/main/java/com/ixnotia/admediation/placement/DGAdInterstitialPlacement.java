package com.ixnotia.admediation.placement;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.adapter.DGAdInterstitialAdapter;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

/**
 * Interstitial placement: shows one cached full-screen ad at a time.
 */

public class DGAdInterstitialPlacement extends DGAdPlacement implements DGAdInterstitialAdapter.DGAdInterstitialAdapterListener
{
    /**
     * Whether the shown ad was clicked
     */
    private boolean mClicked = false;

    /**
     * @param placementId cms placement id
     */
    public DGAdInterstitialPlacement(String placementId)
    {
        super(placementId);
    }

    /**
     * Shows the best cached ad, if any.
     *
     * @param force passed on to the base class
     */
    @Override
    public void showAD(boolean force)
    {
        super.showAD(force);
        if (this.getCacheMgr() == null) { return; }

        this.showAdapter(this.popCache());
    }

    /**
     * Shows a cached ad of the given platforms, if any.
     *
     * @param platforms platform mask
     */
    @Override
    public void showADByPlatforms(long platforms)
    {
        super.showADByPlatforms(platforms);
        if (this.getCacheMgr() == null) { return; }

        this.showAdapter(this.popCache(platforms));
    }

    /**
     * Makes the adapter the current one, which marks it in use, and shows it.
     */
    protected void showAdapter(DGAdAdapter adapter)
    {
        if (null == adapter) {
            DGAdLog.d("DGAdInterstitialPlacement showAdapter no cache!");
            return;
        }

        DGAdLog.d("DGAdInterstitialPlacement showAdapter: platformId=%s, grade=%s",
                adapter.getPlatformId(),
                adapter.getGrade());
        this.setCurrentAdapter(adapter);
        mClicked = false;
        ((DGAdInterstitialAdapter)adapter).show();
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
        if ((adapterRet != null) && adapterRet.isInvalidated()) {
            this.onInterstitialFailed((DGAdInterstitialAdapter)adapterRet, new DGAdInfo(adapterRet), DGAdErrorCode.ADAPTER_NOT_FOUND);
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
        Map<String, Object> info = this.getPlatformInfo(platformId);

        return new DGAdInterstitialAdapter(platformId, info, this.getAdtype(), this);
    }

    @Override
    public void onInterstitialLoaded(DGAdInterstitialAdapter adapter, DGAdInfo adInfo)
    {
        DGAdLog.v("onInterstitialLoaded:%s", adapter.getPlatformId());

        if (this.getCacheMgr() != null) {
            this.getCacheMgr().onAdRequestLoaded(adapter);
        }

        if (this.mListener != null) {
            this.mListener.onPlacementFilled(this, adInfo);
        }
    }

    @Override
    public void onInterstitialFailed(DGAdInterstitialAdapter adapter, DGAdInfo adInfo, DGAdErrorCode errorCode)
    {
        DGAdLog.v("onInterstitialFailed:%s error:%s", adapter.getPlatformId(), errorCode);

        if (this.getCacheMgr() != null) {
            this.getCacheMgr().onAdRequestFailed(adapter, errorCode.toString());
        }
    }

    @Override
    public void onInterstitialShown(DGAdInterstitialAdapter adapter, DGAdInfo adInfo)
    {
        DGAdLog.v("onInterstitialShown:%s", adapter.getPlatformId());

        if (this.mListener != null) {
            this.mListener.onPlacementImpression(this, adInfo, null);
        }
    }

    @Override
    public void onInterstitialClicked(DGAdInterstitialAdapter adapter, DGAdInfo adInfo)
    {
        DGAdLog.v("onInterstitialClicked:%s", adapter.getPlatformId());
        mClicked = true;

        if (this.mListener != null) {
            this.mListener.onPlacementClick(this, adInfo, null);
        }
    }

    /**
     * The listener is told first; then the shown adapter is released.
     */
    @Override
    public void onInterstitialDismissed(DGAdInterstitialAdapter adapter, DGAdInfo adInfo)
    {
        DGAdLog.v("onInterstitialDismissed:%s", adapter.getPlatformId());

        if (this.mListener != null) {
            this.mListener.onInterstitialDismissed(this, adInfo);
        }

        if (adapter == this.getCurrentAdapter()) {
            this.setCurrentAdapter(null);
        }
    }

    @Override
    public void onInterstitialExpired(DGAdInterstitialAdapter adapter, DGAdInfo adInfo)
    {
        DGAdLog.v("onInterstitialExpired:%s", adapter.getPlatformId());

        if (this.getCacheMgr() != null) {
            this.getCacheMgr().onCacheExpired(adapter);
        }
    }

    /**
     * Leaving the app counts as a click only if no click came for the shown ad.
     */
    @Override
    public void onLeaveApplication(DGAdInterstitialAdapter adapter, DGAdInfo adInfo)
    {
        DGAdLog.v("onLeaveApplication:%s", adapter.getPlatformId());
        if (mClicked) {return;}

        if (this.mListener != null) {
            this.mListener.onPlacementClick(this, adInfo, null);
        }
    }
}
