/*
 * Adapts the mediation SDK's banner to the app's banner custom-event interface. loadBanner
 * validates the server extras, starts the SDK through the shared one-time init, builds a banner
 * view and requests an ad with this object as both load callback and banner listener. SDK events
 * are translated into listener calls, with errors mapped through the shared code table.
 * onInvalidate detaches and destroys the view.
 */
package com.ixnotia.admediation;

import android.content.Context;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.banner.TTAdBannerListener;
import com.bytedance.msdk.api.banner.TTAdBannerLoadCallBack;
import com.bytedance.msdk.api.banner.TTBannerView;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdBannerCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class DGMobrainBanner extends DGAdBannerCustomEvent implements TTAdBannerListener, TTAdBannerLoadCallBack {
    public static final String PLACEMENT_ID_KEY = "platform_code_id";
    public static final String PLACEMENT_APP_KEY = "platform_app_id";
    public static final String PLACEMENT_NAME_KEY = "platform_app_name";

    private String mPlacementId = null;

    private TTBannerView mTTBannerView = null;

    /**
     * Width and height are required here, unlike the interstitial adapter, because the banner size
     * is derived from them.
     */
    private boolean extrasAreValid(Map<String, Object> serverExtras) {
        return serverExtras.containsKey(PLACEMENT_APP_KEY)
                && serverExtras.containsKey(PLACEMENT_NAME_KEY)
                && serverExtras.containsKey(PLACEMENT_ID_KEY)
                && serverExtras.containsKey("adWidth") && serverExtras.containsKey("adHeight");
    }

    /**
     * Prefers the id saved by a successful loadBanner and falls back to reading it from the
     * extras; returns null when neither has one.
     */
    @Override
    public String sdkPlacementId(Map<String, Object> serverExtras) {
        if(null != mPlacementId && !mPlacementId.isEmpty()) {
            return mPlacementId;
        }
        if (serverExtras.containsKey(PLACEMENT_ID_KEY)) {
            return (String) serverExtras.get(PLACEMENT_ID_KEY);
        }
        return null;
    }

    @Override
    public void loadBanner(Context context, DGAdBannerCustomEvent.DGAdBannerCustomEventListener listener, Map<String, Object> serverExtras) {
        // The listener is stored before validation so that configuration failures can be reported
        // through it.
        setAdListener(listener);
        if (null == context || !extrasAreValid(serverExtras)) {
            if(null == context) {
                DGAdLog.e("DGMobrainBanner context is null!");
            }
            if(!extrasAreValid(serverExtras)) {
                DGAdLog.e("DGMobrainBanner extras invalid:%s", serverExtras.toString());
            }
            getAdListener().onBannerFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        String app_id = (String) serverExtras.get(PLACEMENT_APP_KEY);
        String app_name = (String) serverExtras.get(PLACEMENT_NAME_KEY);
        mPlacementId = (String) serverExtras.get(PLACEMENT_ID_KEY);
        // These values must be boxed Integers; any other type makes the cast throw.
        int width = (int) serverExtras.get("adWidth");
        int height = (int) serverExtras.get("adHeight");
        // Only the first init in the process initializes the SDK; later calls pass their app id
        // and name unused.
        DGMobrain.init(context, app_id, app_name);

        DGAdLog.d("DGMobrainBanner loadFullScreenVideoAd:%s", mPlacementId);

        mTTBannerView = new TTBannerView(context, mPlacementId);
        // 轮播时间
        mTTBannerView.setRefreshTime(30);
        //是否显示dislike弹窗
        mTTBannerView.setAllowShowCloseBtn(false);
        // 设置广告状态监听
        mTTBannerView.setTTAdBannerListener(this);

        AdSlot adSlot = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setBannerSize(getAdSize(width, height))
                .build();
        // The outcome arrives on onAdLoaded or onAdFailedToLoad of this object.
        mTTBannerView.loadAd(adSlot, this);
    }

    /**
     * The banner view is removed from its parent before the SDK object is destroyed, and the
     * reference is cleared so later callbacks see null.
     */
    @Override
    public void onInvalidate() {
        if(null != mTTBannerView) {
            if(null != mTTBannerView.getBannerView()) {
                DGAdUtils.removeView(mTTBannerView.getBannerView());
            }
            mTTBannerView.destroy();
            mTTBannerView = null;
        }
    }

    @Override
    public void onAdClicked() {
        if (null != getAdListener()) {
            getAdListener().onBannerClicked();
        }

    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdClosed() {

    }

    /**
     * The SDK's show event is reported to the listener as an impression.
     */
    @Override
    public void onAdShow() {
        if (null != getAdListener()) {
            getAdListener().onBannerImpression();
        }
    }

    /**
     * SDK error codes pass through the shared mapping, so unknown codes reach the listener as
     * UNSPECIFIED.
     */
    @Override
    public void onAdFailedToLoad(AdError error) {
        if (null != getAdListener()) {
            getAdListener().onBannerFailed(DGMobrain.getErrorCode(error));
        }

    }

    @Override
    public void onAdLoaded() {
        // After onInvalidate the view is gone, so a late load is not handed on.
        if (null != getAdListener() && null != mTTBannerView) {
            getAdListener().onBannerLoaded(mTTBannerView.getBannerView());
        }
    }

    // Maps the requested size to the SDK's banner size code; 300x250 or the default banner
    private int getAdSize(int width, int height) {
        // For example 320x50 yields 1, and only exactly 300x250 yields 3.
        if (300 == width && 250 == height) {
            return 3;
        }
        return 1;
    }
}
