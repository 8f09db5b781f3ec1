/*
 * Shows native ads in one content container inside the shared ad parent layout, placed by default
 * at the bottom centre at 75% of the screen width and 50% of its height. There are two ways to use
 * it. getNativeAd hands a cached adapter to the caller marked in use, and destroyNativeAd releases
 * it. showAD and showADByPlatforms instead render a cached ad into the container through
 * showAdapter. Load and fail callbacks update the cache manager. Because each loaded native ad
 * gets this placement as its event listener, impressions and clicks arrive here and are forwarded
 * to the placement listener.
 */
package com.ixnotia.admediation.placement;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.adapter.DGAdNativeAdapter;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.natives.DGAdNativeAd;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

/**
 * 原生广告位
 */

public class DGAdNativePlacement extends DGAdPlacement implements DGAdNativeAdapter.DGAdNativeAdapterListener, DGAdNativeAd.NativeEventListener
{
    /**
     * 广告视图
     */
    private View mAdView = null;
    /**
     * 广告父容器
     */
    private RelativeLayout mContentLayout = null;
    /**
     * 布局参数
     */
    private RelativeLayout.LayoutParams mLayoutParams = null;

    /**
     * 构造方法
     * @param placementId cms广告位ID
     */
    public DGAdNativePlacement(String placementId)
    {
        super(placementId);
    }

    /**
     * 销毁原生广告
     * @param nativeAdapter 广告适配器
     */
    public static void destroyNativeAd(DGAdNativeAdapter nativeAdapter)
    {
        // The adapter is marked not in use and then invalidated, so adapterForPlatform later
        // reports it as failed and returns null.
        if (nativeAdapter != null) {
            DGAdAdapter.setIsInUse(nativeAdapter, false);
            nativeAdapter.invalidate();
        } else {
            DGAdLog.e("destroyNativeAd null!");
        }
    }

    /**
     * 内容容器视图
     * @return 内容容器视图
     */
    public RelativeLayout getContentLayout()
    {
        // Built once and attached to the shared parent layout as soon as it is created.
        if (mContentLayout == null) {
            mContentLayout = new RelativeLayout(DGAdUtils.getContext());
            mContentLayout.setBackgroundColor(Color.TRANSPARENT);
            DGAdUtils.getAdParentLayout().addView(mContentLayout);

            // Default size and place. For example, a 1080x1920 screen gives width 810, height 960,
            // leftMargin 135 and topMargin 960, which is bottom centre.
            if (mLayoutParams == null) {//默认位于屏幕底部居中
                DisplayMetrics displayMetrics = DGAdUtils.getContext().getResources().getDisplayMetrics();
                int width = (int)(displayMetrics.widthPixels * 0.75);
                int height = (int)(displayMetrics.heightPixels * 0.5);
                int x = (int)((displayMetrics.widthPixels - width) * 0.5);
                int y = displayMetrics.heightPixels - height;
                mLayoutParams = new RelativeLayout.LayoutParams(width, height);
                mLayoutParams.leftMargin = x;
                mLayoutParams.topMargin = y;
            }

            mContentLayout.setLayoutParams(mLayoutParams);
        }

        return mContentLayout;
    }

    /**
     * 内容容器布局参数
     * @return
     *  内容容器布局参数
     */
    public RelativeLayout.LayoutParams getLayoutParams()
    {
        return mLayoutParams;
    }

    /**
     * 设置内容容器布局参数
     * @param layoutParams 内容容器布局参数
     */
    public void setLayoutParams(RelativeLayout.LayoutParams layoutParams)
    {
        // A null argument is ignored. The params are stored before getContentLayout runs, so if
        // the container does not exist yet it is created with them instead of the defaults.
        if (layoutParams != null) {
            mLayoutParams = layoutParams;
            this.getContentLayout().setLayoutParams(mLayoutParams);
        }
    }

    /**
     * 获取原生广告
     * <p> 如果缓存中存在，则取出对应的原生广告并标记为使用中
     */
    public DGAdNativeAdapter getNativeAd()
    {
        // popCache takes the ad out of the cache, and the in-use flag marks it as held by the
        // caller until destroyNativeAd.
        DGAdNativeAdapter nativeRet = (DGAdNativeAdapter)this.popCache();

        if (nativeRet != null) {
            DGAdAdapter.setIsInUse(nativeRet, true);
        }

        return nativeRet;
    }

    /**
     * 显示原生广告
     */
    private void showAdapter(DGAdNativeAdapter adapter)
    {
        // An adapter with no native ad is ignored and leaves the current view in place.
        if (adapter != null && adapter.getNativeAd() != null) {
            // The previous ad view is removed first, so the container holds at most one ad view
            // from this method.
            if (mAdView != null) {
                DGAdUtils.removeView(mAdView);
                mAdView = null;
            }

            this.setCurrentAdapter(adapter);
            DGAdNativeAd nativeAd = adapter.getNativeAd();
            // The view is created with the container as parent, prepared, rendered, and only then
            // added to the container.
            mAdView = nativeAd.createAdView(DGAdUtils.getContext(), this.getContentLayout());
            nativeAd.prepare(mAdView);
            nativeAd.renderAdView(mAdView);
            this.getContentLayout().addView(mAdView);

            // This only signals that an impression is about to happen. The impression itself
            // arrives later through onImpression.
            if (mListener != null) {
                mListener.onPlacementWillImpression(this, new DGAdInfo(adapter), nativeAd);
            }
        }
    }

    /**
     * 展示广告
     * <p> 非强制的模式下，总是取出缓存中的广告展示；强制模式下，仅在没有广告视图时取出缓存中的广告展示
     *
     * @param force 是否强制重新获取
     */
    @Override
    public void showAD(boolean force)
    {
        super.showAD(force);

        // The container is made visible even if no ad ends up being shown.
        this.getContentLayout().setVisibility(View.VISIBLE);
        // Without force, a new ad is always popped. With force, one is popped only when nothing is
        // shown. For example, showAD(true) with an ad on screen keeps that ad.
        if (!force || mAdView == null) {
            this.showAdapter((DGAdNativeAdapter)this.popCache());
        }
    }

    /**
     * 根据平台显示广告
     *
     * @param platforms 平台
     */
    @Override
    public void showADByPlatforms(long platforms)
    {
        super.showADByPlatforms(platforms);

        this.getContentLayout().setVisibility(View.VISIBLE);
        // Pops from the given platforms only when no ad view is shown, whatever the force mode of
        // earlier calls.
        if (mAdView == null) {
            this.showAdapter((DGAdNativeAdapter)this.popCache(platforms));
        }
    }

    /**
     * 隐藏广告
     *
     */
    @Override
    public void hideAD()
    {
        super.hideAD();

        // GONE, unlike the banner's INVISIBLE, gives up the container's layout space.
        this.getContentLayout().setVisibility(View.GONE);
    }

    /**
     * 获取或构造广告Adapter
     * <p> 已失效的Adapter会按加载失败处理并返回null
     *
     * @param platformId cms广告位ID
     * @return 广告Adapter
     */
    @Override
    public DGAdAdapter adapterForPlatform(String platformId)
    {
        DGAdAdapter adapterRet = super.adapterForPlatform(platformId);
        // An invalidated adapter, such as one passed to destroyNativeAd, is reported as
        // ADAPTER_NOT_FOUND and replaced by null.
        if ((adapterRet != null) && adapterRet.isInvalidated()) {
            this.onNativeAdFailed((DGAdNativeAdapter)adapterRet, DGAdErrorCode.ADAPTER_NOT_FOUND);
            adapterRet = null;
        }

        return adapterRet;
    }

    /**
     * 构造广告Adapter
     * @param platformId cms广告位ID
     * @return 广告Adapter
     */
    @Override
    public DGAdAdapter buildAdapter(String platformId)
    {
        Map<String, Object> info = this.getPlatformInfo(platformId);

        return new DGAdNativeAdapter(platformId, info, this.getAdtype(), this);
    }

    //内部实现原生数据回调
    /**
     * 原生广告加载回调
     * @param adapter 广告适配器
     * @param nativeAd 原生广告
     */
    @Override
    public void onNativeAdLoaded(DGAdNativeAdapter adapter, DGAdNativeAd nativeAd)
    {
        DGAdLog.v("onNativeAdLoaded:%s", adapter.getPlatformId());
        // Registering here routes the ad's impression and click events to onImpression and
        // onClick.
        nativeAd.setNativeEventListener(this);

        if (this.getCacheMgr() != null) {
            this.getCacheMgr().onAdRequestLoaded(adapter);
        }

        if (this.mListener != null) {
            this.mListener.onPlacementFilled(this, nativeAd.getAdInfo());
        }
    }

    /**
     * 原生广告加载失败回调
     * @param adapter 广告适配器
     * @param errorCode 错误码
     */
    @Override
    public void onNativeAdFailed(DGAdNativeAdapter adapter, DGAdErrorCode errorCode)
    {
        DGAdLog.v("onNativeAdFailed:%s error:%s", adapter.getPlatformId(), errorCode);

        if (this.getCacheMgr() != null) {
            // Failures go only to the cache manager, as the error code's string.
            this.getCacheMgr().onAdRequestFailed(adapter, errorCode.toString());
        }
    }

    /**
     * 原生广告展示回调
     * @param nativeAd 原生广告
     */
    @Override
    public void onImpression(DGAdNativeAd nativeAd)
    {
        DGAdLog.v("native onImpression:%s", nativeAd.getAdInfo().getPlatformId());

        if (this.mListener != null) {
            // The native ad is passed along so the listener can tell which rendered ad was seen.
            this.mListener.onPlacementImpression(this, nativeAd.getAdInfo(), nativeAd);
        }
    }

    /**
     * 原生广告被点击回调
     * @param nativeAd 原生广告
     */
    @Override
    public void onClick(DGAdNativeAd nativeAd)
    {
        DGAdLog.v("native onClick:%s", nativeAd.getAdInfo().getPlatformId());

        if (this.mListener != null) {
            // Forwards the click together with the ad's own info and the native ad itself.
            this.mListener.onPlacementClick(this, nativeAd.getAdInfo(), nativeAd);
        }
    }
}
