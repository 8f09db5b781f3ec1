/*
 * Shows a mediated banner ad in a shared container view, in two layouts: a standard banner, and a
 * Bbanner placed in a fixed 300x250 dp box built from a border layer, a content layer and an
 * ad-flag layer. Ads are popped from the placement's cache manager and attached by showAdapter.
 * For standard banners, refresh and replace timers keep rotating the ad, and onReplace swaps in a
 * higher-grade cached ad. The adapter callbacks report load and fail results to the cache manager
 * and forward fill, impression and click events to the placement listener. mShown makes repeated
 * showAD or hideAD calls no-ops, and mContentView records whether an ad is currently attached.
 */
package com.ixnotia.admediation.placement;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdBannerView;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.adapter.DGAdBannerAdapter;
import com.ixnotia.admediation.base.R;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdAnchor;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.Map;

/**
 * 横幅广告位类
 */

public class DGAdBannerPlacement extends DGAdPlacement implements DGAdBannerAdapter.DGAdBannerAdapterListener
{
    /**
     * 展示的广告视图
     */
    private View                mContentView = null;
    /**
     * 父广告视图
     */
    private DGAdBannerView      mBannerView = null;
    /**
     * bb边框父视图
     */
    private RelativeLayout      mBorderLayout = null;
    /**
     * bb内容父视图
     */
    private RelativeLayout      mBbannerLayout = null;
    /**
     * bb广告标识父视图
     */
    private RelativeLayout      mAdFlagLayout = null;
    /**
     * 广告是否展示
     */
    private boolean             mShown = false;
    /**
     * 广告是否被点击
     */
    private boolean             mClicked = false;
    /**
     * bb新原生广告边框宽度
     */
    private int                 mBorderWidth = 4;

    /**
     * 构造方法
     * @param placementId cms广告位ID
     */
    public DGAdBannerPlacement(String placementId)
    {
        super(placementId);

        // Only non-Bbanner placements turn on auto refresh and auto replace, so a Bbanner keeps
        // the superclass defaults for both flags.
        if(DGAdType.Bbanner != getAdtype()) {//只有普通的banner才有刷新
            this.setAutoRefresh(true);//刷新
            this.setAutoReplace(true);//替换
        }
    }

    /**
     * 获取内部创建的AdView
     * @return
     *  内部创建的AdView
     */
    public DGAdBannerView getBannerView()
    {
        // The container is created once, and later calls reuse it.
        if (mBannerView == null) {
            Context context =  DGAdUtils.getContext();
            mBannerView = new DGAdBannerView(context);
        }

        // The container is re-attached whenever it has no parent, so this getter can be called
        // freely. If the shared parent layout is missing, the view is returned unattached and an
        // error is logged.
        if (mBannerView.getParent() == null) {//父布局加入广告，屏幕布局加入父布局
            RelativeLayout adParentLayout = DGAdUtils.getAdParentLayout();
            if (adParentLayout != null) {
                adParentLayout.addView(mBannerView);
            } else {
                DGAdLog.e("adParentLayout is null!");
            }
        }

        return mBannerView;
    }

    /**
     * bb布局参数
     * @return bb布局参数
     */
    private RelativeLayout.LayoutParams getBbannerLayoutParams()
    {
        Context context = DGAdUtils.getContext();

        // Converts 300x250 dp to pixels, truncated to whole pixels. For example, density 2.0 gives
        // 600x500 px, centred in the container.
        float width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics());
        float height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, context.getResources().getDisplayMetrics());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)width, (int)height);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        return layoutParams;
    }

    /**
     * 生成bb边框布局
     * @return bb边框布局
     */
    private RelativeLayout getBorderLayout()
    {
        // The white background shows around the smaller scaled content layer and so forms the
        // border. setBorderColor changes it later.
        if (mBorderLayout == null) {
            Context context = DGAdUtils.getContext();

            mBorderLayout = new RelativeLayout(context);
            mBorderLayout.setBackgroundColor(Color.WHITE);
            mBorderLayout.setLayoutParams(this.getBbannerLayoutParams());
        }

        // Attaching here means any call that touches the border layer, such as setBorderColor or
        // setFrame, also puts it into the container.
        if (mBorderLayout.getParent() == null) {
            this.getBannerView().addView(mBorderLayout);
        }

        return mBorderLayout;
    }

    /**
     * 生成bb内容布局
     * @return bb内容布局
     */
    private RelativeLayout getBbannerLayout()
    {
        if (mBbannerLayout == null) {
            Context context = DGAdUtils.getContext();

            mBbannerLayout = new RelativeLayout(context);
            mBbannerLayout.setLayoutParams(this.getBbannerLayoutParams());
        }

        // This also re-adds the content layer after showAdapter's removeAllViews has detached it.
        if (mBbannerLayout.getParent() == null) {
            this.getBannerView().addView(mBbannerLayout);
        }

        return mBbannerLayout;
    }

    /**
     * 生成bb广告标识布局
     * @return bb广告标识布局
     */
    private RelativeLayout getAdFlagLayout()
    {
        if (mAdFlagLayout == null) {
            Context context = DGAdUtils.getContext();

            mAdFlagLayout = new RelativeLayout(context);
            mAdFlagLayout.setLayoutParams(this.getBbannerLayoutParams());

            ImageView adFlagImageView = new ImageView(context);
            adFlagImageView.setImageResource(R.drawable.ad);
            mAdFlagLayout.addView(adFlagImageView);
        }

        // On first attach, the border layer is raised first and then the content layer, and the
        // flag is added last, so the stacking order is border, then content, then flag on top.
        if (mAdFlagLayout.getParent() == null) {
            this.getBorderLayout().bringToFront();
            this.getBbannerLayout().bringToFront();
            this.getBannerView().addView(mAdFlagLayout);
        }

        return mAdFlagLayout;
    }

    /**
     * 设置位置
     *
     * @param top 位移模式
     * @param anchor 锚
     */
    public void setPosition(boolean top, DGAdAnchor anchor)
    {
        this.getBannerView().setPosition(top, anchor);
    }

    /**
     * bb边框宽度
     * @return bb边框宽度
     */
    public int getBorderWidth()
    {
        return mBorderWidth;
    }

    /**
     * 设置bb边框宽度
     * @param width bb边框宽度
     */
    public void setBorderWidth(int width)
    {
        // Only stores the width in dp. It takes effect at the next setFrame, which multiplies it
        // by the screen density.
        if (mBorderWidth != width) {
            mBorderWidth = width;
        }
    }

    /**
     * 设置bb边框颜色
     * @param color bb边框色值
     */
    public void setBorderColor(int color)
    {
        // Creates and attaches the border layer if needed.
        this.getBorderLayout().setBackgroundColor(color);
    }

    /**
     * 设置广告位Frame
     * @param x Frame的x坐标
     * @param y Frame的y坐标
     * @param width Frame的宽度
     * @param height Frame的高度
     * @param top 位移模式
     */
    public void setFrame(float x,
                         float y,
                         float width,
                         float height,
                         boolean top)
    {
        // Converts the requested rect into a 300x250 dp frame centred on it, then, for a Bbanner,
        // scales the layers so that frame appears at the requested size.
        Context context = DGAdUtils.getContext();
        float density = context.getResources().getDisplayMetrics().density;

        float bbWidth = density * 300;
        float bbHeight = density * 250;
        // Centres the box horizontally on the requested rect. For example, with density 2, x=40
        // and width=640: bbWidth=600, so bbX = 40 - (600-640)*0.5 = 60.
        float bbX = x - (bbWidth - width) * 0.5f;
        // The vertical offset is half the height difference, and `top` chooses its sign. For
        // example, height=100 and bbHeight=500 give y+200 when top is true and y-200 otherwise.
        // The same `top` is passed on to the container.
        float bbY = top ?
                y + (bbHeight - height) * 0.5f : y - (bbHeight - height) * 0.5f;

        this.getBannerView().setFrame(bbX, bbY, bbWidth, bbHeight, top);

        if (DGAdType.Bbanner == this.getAdtype()) {
            float borderWidth = density * mBorderWidth;

            // Scales that map the fixed-size layers onto the requested size. For example, width
            // 300 px over bbWidth 600 gives 0.5. Views scale around their pivot, which defaults to
            // the centre.
            float scaleX = width / bbWidth;
            float scaleY = height / bbHeight;
            this.getBorderLayout().setScaleX(scaleX);
            this.getAdFlagLayout().setScaleX(scaleX);
            this.getBorderLayout().setScaleY(scaleY);
            this.getAdFlagLayout().setScaleY(scaleY);

            // If either scale exceeds 1, the container is given the requested rect itself, which
            // overrides the frame set above, and a white background.
            if ((scaleX > 1) || (scaleY > 1)) {//放大模式下显示主体视图
                this.getBannerView().setFrame(x, y, width, height, top);
                this.getBannerView().setBackgroundColor(Color.WHITE);
            } else {//缩小和普通模式下显示边框视图
                //广告位视图背景色
                this.getBannerView().setBackgroundColor(Color.TRANSPARENT);
            }

            // The content layer is shrunk by one border width on each side, so the border layer
            // shows around it. For example, density 2 and mBorderWidth 4 give 8 px, and width 600
            // gives (600-16)/600 ≈ 0.973.
            scaleX = (width - 2 * borderWidth) / bbWidth;
            scaleY = (height - 2 * borderWidth) / bbHeight;
            this.getBbannerLayout().setScaleX(scaleX);
            this.getBbannerLayout().setScaleY(scaleY);
        }
    }

    /**
     * 展示广告
     *
     * @param force 是否强制重新获取
     */
    @Override
    public void showAD(boolean force)
    {
        // The superclass is always called, even when the ad is already shown.
        super.showAD(force);
        if (mShown) { return; }

        // Without a cache manager nothing can be popped. It returns before mShown is set, so a
        // later call can retry.
        if (this.getCacheMgr() == null) { return; }

        mShown = true;
        this.getBannerView().setVisibility(View.VISIBLE);

        if (DGAdType.Bbanner != this.getAdtype()) {//普通banner处理
            // With no ad yet, one is popped from the cache. Otherwise the timers that hideAD
            // paused are started again.
            if (mContentView == null) {
                this.showConentView();
            } else {
                this.startRefreshTimer();
                this.startReplaceTimer();
            }
        } else {//bb banner处理
            // A Bbanner pops an ad only when not forced and nothing is attached. If nothing is
            // attached afterwards, it logs and hides, which resets mShown.
            if (!force && (mContentView == null)) {
                this.showConentView();
            }

            if (mContentView == null) {
                DGAdLog.e("调用显示bb之前未判断是否有bb填充！");
                this.hideAD();
            }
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
        if (mShown) { return; }

        if (this.getCacheMgr() == null) { return; }

        mShown = true;
        this.getBannerView().setVisibility(View.VISIBLE);

        // Pops only from the given platforms, whatever the ad type. An existing standard banner
        // just resumes its timers.
        if (mContentView == null) {
            this.showAdapter(this.popCache(platforms));
        } else if (DGAdType.Bbanner != this.getAdtype()) {
            this.startRefreshTimer();
            this.startReplaceTimer();
        }

        if (DGAdType.Bbanner == this.getAdtype()) {
            if (mContentView == null) {
                DGAdLog.e("调用显示bb之前未判断是否有bb填充！");
                this.hideAD();
            }
        }
    }

    /**
     * 隐藏广告
     *
     */
    @Override
    public void hideAD()
    {
        // Does nothing unless shown. INVISIBLE keeps the container's layout space, and only
        // standard banners pause their timers.
        if (!mShown) {return;}

        mShown = false;
        this.getBannerView().setVisibility(View.INVISIBLE);

        if (DGAdType.Bbanner != this.getAdtype()) {
            this.pauseRefreshTimer();
            this.pauseReplaceTimer();
        }
    }

    /**
     * 清理广告
     */
    public void cleanAd()
    {
        // hideAD runs before mContentView is cleared, so timers are paused. With mContentView
        // null, the next showAD pops a fresh ad.
        this.getTokens().clear();

        this.hideAD();
        this.setCurrentAdapter(null);
        mContentView = null;
    }

    /**
     * 刷新定时器触发通知
     * @param timer 定时器
     */
    @Override
    public void onRefresh(DGAdTimer timer)
    {
        super.onRefresh(timer);

        // If the cache holds an ad, it is shown. Otherwise the listener hears that the refresh
        // failed, with the current adapter's info, or null if there is none.
        if (this.hasCached()) {
            this.showConentView();
        } else if (this.mListener != null) {
            //获取当前广告适配器
            DGAdAdapter adapter = this.getCurrentAdapter();
            this.mListener.onBannerDidFailToRefresh(this, adapter != null ? new DGAdInfo(adapter) : null);
        }
    }

    /**
     * 替换定时器触发通知
     * @param timer 定时器
     */
    @Override
    public void onReplace(DGAdTimer timer)
    {
        super.onReplace(timer);
        if (this.getCacheMgr() == null) { return; }

        //如果更高等的广告库中已经存在可用的广告，则显示该广告
        DGAdAdapter currentAdapter = this.getCurrentAdapter();
        // Adapters of grade High or from the Facebook platform are never replaced here. A Middle
        // ad is replaced only when a High ad is cached, and a Low ad when a High or Middle ad is
        // cached, checked with the OR of both grade values.
        if (currentAdapter != null) {//有广告可以展示，且不是H/F的广告源都可以替换
            if (DGAdCacheGroupGrade.High != currentAdapter.getGrade() &&
                    DGAdPlatform.Facebook != currentAdapter.getPlatform())  {
                boolean changed = false;
                if (DGAdCacheGroupGrade.Middle == currentAdapter.getGrade()) {
                    changed = this.getCacheMgr().hasCached(DGAdCacheGroupGrade.High.getValue());
                } else if (DGAdCacheGroupGrade.Low == currentAdapter.getGrade()) {
                    changed = this.getCacheMgr().hasCached(DGAdCacheGroupGrade.High.getValue() | DGAdCacheGroupGrade.Middle.getValue());
                }

                // The refresh timer is stopped before the new ad is shown. showAdapter starts it
                // again for standard banners, so the refresh interval restarts from the swap.
                if (changed) {
                    DGAdLog.d("onReplace: %s", currentAdapter.getGrade());

                    //停止当前广告的刷新定时器
                    this.stopRefreshTimer();
                    //显示新广告
                    this.showConentView();
                }
            }
        }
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

        // Puts the expected ad size in dp-style units into the info map passed to the adapter:
        // 320x50 for standard banners and 300x250 for a Bbanner.
        if (DGAdType.Bbanner != this.getAdtype()) {//普通banner广告比例控制
            info.put("adWidth", 320);
            info.put("adHeight", 50);
        } else {//bb新原生广告比例控制
            info.put("adWidth", 300);
            info.put("adHeight", 250);
        }

        return new DGAdBannerAdapter(platformId, info, this.getAdtype(), this);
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
        // An invalidated adapter is reported to the cache manager as ADAPTER_NOT_FOUND through
        // onBannerFailed, and null is returned in its place.
        if ((adapterRet != null) && adapterRet.isInvalidated()) {
            this.onBannerFailed((DGAdBannerAdapter)adapterRet, new DGAdInfo(adapterRet), DGAdErrorCode.ADAPTER_NOT_FOUND);
            adapterRet = null;
        }

        return adapterRet;
    }

    /**
     * 显示对应的平台广告
     */
    protected void showAdapter(DGAdAdapter adapter)
    {
        // A null adapter means the cache had nothing to pop.
        if (null == adapter) {
            DGAdLog.d("DGAdBannerPlacement showAdapter no cache!");
            return;
        }

        DGAdBannerAdapter adapterBanner = (DGAdBannerAdapter)adapter;
        View adView = adapterBanner.getBannerView();
        // An adapter with no view is invalidated, so adapterForPlatform later reports it as
        // failed.
        if (adView == null) {
            DGAdLog.e("%s: get bannerView is null!", adapter.getPlatformId());
            adapter.invalidate();
            return;
        }

        // The listener is told about the new ad before the views are swapped.
        if (this.mListener != null) {
            this.mListener.onBannerDidRefresh(this, new DGAdInfo(adapter));
        }

        DGAdLog.d("DGAdBannerPlacement showAdapter: platformId=%s, grade=%s",
                adapter.getPlatformId(),
                adapter.getGrade());
        this.setCurrentAdapter(adapter);
        // The click flag is reset for each new ad, so onLeaveApplication can report a click for
        // it.
        mClicked = false;
        mContentView = adView;

        // Removes every child of the container, including the Bbanner layers. For a Bbanner,
        // getBbannerLayout then re-adds the content layer. The border and flag layers come back
        // only when their getters run again, for example from setFrame.
        this.getBannerView().removeAllViews();//移除已有广告
        if (DGAdType.Bbanner != this.getAdtype()) {//普通banner封装处理
            DGAdUtils.addView(this.getBannerView(), mContentView);
        } else {//bb banner封装处理
            DGAdUtils.addView(this.getBbannerLayout(), mContentView);
        }

        // The replace timer is stopped before it is started so its interval restarts for the new
        // ad.
        if (DGAdType.Bbanner != this.getAdtype()) {//普通banner开启定时器
            this.startRefreshTimer();
            this.stopReplaceTimer();
            this.startReplaceTimer();
        }

        // Adapters flagged for auto impression report the impression at once. Other adapters must
        // call onBannerImpression themselves.
        if (adapterBanner.isAutoImpression()) {//看广告视图是否需要触发自动计费
            this.onBannerImpression(adapterBanner, new DGAdInfo(adapter));
        }
    }

    /**
     * 显示广告视图
     */
    protected void showConentView()
    {
        // Pops the next ad from the cache, in the superclass's order, and shows it.
        if (this.getCacheMgr() == null) { return; }

        this.showAdapter(this.popCache());
    }

    //内部实现banner视图数据回调
    /**
     * 获广告回调
     * @param adapter 广告适配器
     * @param adInfo 广告信息
     * @param view 广告视图
     */
    @Override
    public void onBannerLoaded(DGAdBannerAdapter adapter, DGAdInfo adInfo, View view)
    {
        DGAdLog.v("onBannerLoaded:%s", adapter.getPlatformId());

        // The cache manager records the load first, so a following showConentView can pop this ad.
        if (this.getCacheMgr() != null) {
            this.getCacheMgr().onAdRequestLoaded(adapter);
        }

        // Shows the ad automatically only for a standard banner that is shown but has no ad, for
        // example when showAD found the cache empty. A Bbanner is never shown automatically here.
        if ((DGAdType.Bbanner != this.getAdtype()) && mShown) {
            if (mContentView == null) {//如果需要自动显示
                this.showConentView();
            }
        }

        if (this.mListener != null) {
            this.mListener.onPlacementFilled(this, adInfo);
        }
    }

    /**
     * 获广告失败回调
     */
    @Override
    public void onBannerFailed(DGAdBannerAdapter adapter, DGAdInfo adInfo, DGAdErrorCode errorCode)
    {
        DGAdLog.v("onBannerFailed:%s", adapter.getPlatformId());

        // Failures go only to the cache manager, as the error code's string. The listener is not
        // told.
        if (this.getCacheMgr() != null) {
            this.getCacheMgr().onAdRequestFailed(adapter, errorCode.toString());
        }
    }

    /**
     * 广告展开回调
     * @param adapter 广告适配器
     * @param adInfo 广告信息
     */
    @Override
    public void onBannerExpanded(DGAdBannerAdapter adapter, DGAdInfo adInfo)
    {
        DGAdLog.v("onBannerExpanded:%s", adapter.getPlatformId());
    }

    /**
     * 广告折叠回调
     * @param adapter 广告适配器
     * @param adInfo 广告信息
     */
    @Override
    public void onBannerCollapsed(DGAdBannerAdapter adapter, DGAdInfo adInfo)
    {
        DGAdLog.v("onBannerCollapsed:%s", adapter.getPlatformId());
    }

    /**
     * 广告被点击回调
     * @param adapter 广告适配器
     * @param adInfo 广告信息
     */
    @Override
    public void onBannerClicked(DGAdBannerAdapter adapter, DGAdInfo adInfo)
    {
        DGAdLog.v("onBannerClicked:%s", adapter.getPlatformId());
        // Setting mClicked stops onLeaveApplication from reporting a second click for the same ad.
        mClicked = true;

        if (this.mListener != null) {
            this.mListener.onPlacementClick(this, adInfo, null);
        }
    }

    /**
     * 广告展示回调
     * @param adapter 广告适配器
     * @param adInfo 广告信息
     */
    @Override
    public void onBannerImpression(DGAdBannerAdapter adapter, DGAdInfo adInfo)
    {
        DGAdLog.v("onBannerImpression:%s", adapter.getPlatformId());

        if (this.mListener != null) {
            this.mListener.onPlacementImpression(this, adInfo, null);
        }
    }

    /**
     * 跳出app回调
     * @param adapter 广告适配器
     * @param adInfo 广告信息
     */
    @Override
    public void onLeaveApplication(DGAdBannerAdapter adapter, DGAdInfo adInfo)
    {
        DGAdLog.v("onLeaveApplication:%s", adapter.getPlatformId());
        // Leaving the app counts as a click only if no click was reported since the ad was shown.
        if (mClicked) {return;}

        if (this.mListener != null) {
            this.mListener.onPlacementClick(this, adInfo, null);
        }
    }
}
