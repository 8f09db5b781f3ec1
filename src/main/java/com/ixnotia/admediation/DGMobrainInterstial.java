/*
 * Adapts the mediation SDK's full-screen video ad to the app's interstitial custom-event
 * interface. loadInterstitial validates the server extras, starts the SDK through the shared
 * one-time init and requests an ad, and this object receives both the load and the display
 * callbacks. A load success or cache event marks the ad ready, isReady also asks the SDK, and
 * showInterstitial displays it on the stored Activity. SDK events are forwarded to the listener
 * while one is set.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAd;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAdListener;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAdLoadCallback;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class DGMobrainInterstial extends DGAdInterstitialCustomEvent implements TTFullVideoAdLoadCallback, TTFullVideoAdListener
{

    public static final String PLACEMENT_ID_KEY = "platform_code_id";
    public static final String PLACEMENT_APP_KEY = "platform_app_id";
    public static final String PLACEMENT_NAME_KEY = "platform_app_name";

    /**
     * Kept from loadInterstitial because showInterstitial needs the Activity to display on.
     */
    private Context mContext = null;
    /**
     * Set by either onFullVideoAdLoad or onFullVideoCached and cleared by a load failure.
     */
    private boolean mLoadSuccess = false;
    private String mPlacementId = null;
    private TTFullVideoAd mTTFullVideoAd = null;


    /**
     * Clearing the listener first means any SDK callback arriving afterwards is dropped by the
     * null checks.
     */
    @Override
    public void onInvalidate() {
        setAdListener(null);
        mContext = null;
        if(null != mTTFullVideoAd) {
            mTTFullVideoAd.destroy();
            mTTFullVideoAd = null;
        }
    }
    /**
     * Returns the id saved by loadInterstitial when it is non-empty, else reads it from the
     * extras, else returns null.
     */
    @Override
    public String sdkPlacementId(Map<String, Object> serverExtras) {
        if(null != mPlacementId && !mPlacementId.isEmpty()) {
            return mPlacementId;
        }
        if (serverExtras.containsKey(PLACEMENT_ID_KEY))
        {
            return (String) serverExtras.get(PLACEMENT_ID_KEY);
        }
        return null;
    }

    private boolean extrasAreValid(Map<String, Object> serverExtras) {
        return serverExtras.containsKey(PLACEMENT_APP_KEY)
                && serverExtras.containsKey(PLACEMENT_NAME_KEY)
                && serverExtras.containsKey(PLACEMENT_ID_KEY);
    }

    @Override
    public void loadInterstitial(Context context, DGAdInterstitialCustomEventListener listener, Map<String, Object> serverExtras) {
        // Set before validation so the configuration failure can be reported through the listener.
        setAdListener(listener);
        mContext = context;
        if (null == context || !extrasAreValid(serverExtras)) {
            if(null == context) {
                DGAdLog.e("DGMobrainInterstial context is null!");
            }
            if(!extrasAreValid(serverExtras)) {
                DGAdLog.e("DGMobrainInterstial extras invalid:%s", serverExtras.toString());
            }
            getAdListener().onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        String app_id = (String) serverExtras.get(PLACEMENT_APP_KEY);
        String app_name = (String) serverExtras.get(PLACEMENT_NAME_KEY);
        mPlacementId = (String) serverExtras.get(PLACEMENT_ID_KEY);

        // Only the first init in the process initializes the SDK.
        DGMobrain.init(context, app_id, app_name);

        DGAdLog.d("DGMobrainInterstial loadFullScreenVideoAd:%s", mPlacementId);

        // The context must be an Activity; any other Context makes this cast throw.
        mTTFullVideoAd = new TTFullVideoAd((Activity) context, mPlacementId);

        //广告类型
        AdSlot adSlot = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setAdStyleType(1)
                .setRewardName("coin") //奖励的名称
                .setRewardAmount(0)  //奖励的数量
                .setUserID("user")//用户id
                .setOrientation(1)//设置期望视频播放的方向
                .build();

        //加载全屏视频广告
        mTTFullVideoAd.loadFullAd(adSlot, this);
    }


    /**
     * All three checks must hold: a load or cache event arrived, the ad still exists, and the SDK
     * reports it ready.
     */
    @Override
    public boolean isReady()
    {
        return mLoadSuccess && null != mTTFullVideoAd && mTTFullVideoAd.isReady();
    }

    /**
     * When nothing is ready the listener gets a dismissed event straight away rather than a show.
     */
    @Override
    public void showInterstitial()
    {
        if (isReady()) {
            mTTFullVideoAd.showFullAd((Activity)mContext, this);
        } else if (null != getAdListener()) {
            getAdListener().onInterstitialDismissed(null);
        }
    }


    /**
     * Errors pass through the shared mapping, so unknown codes reach the listener as UNSPECIFIED.
     */
    @Override
    public void onFullVideoLoadFail(AdError error) {
        mLoadSuccess = false;
        if (null != getAdListener()) {
            getAdListener().onInterstitialFailed(DGMobrain.getErrorCode(error));
        }

    }

    @Override
    public void onFullVideoAdShow() {
        if (null != getAdListener()) {
            getAdListener().onInterstitialShown(null);
        }
    }

    @Override
    public void onFullVideoAdClick() {
        if (null != getAdListener()) {
            getAdListener().onInterstitialClicked(null);
        }
    }

    // 全屏视频 Activity 关闭时回调
    @Override
    public void onFullVideoAdClosed() {
        if (null != getAdListener()) {
            getAdListener().onInterstitialDismissed(null);
        }

    }

    @Override
    public void onVideoError() {
    }

    // 视频播放完成回调
    @Override
    public void onVideoComplete() {

    }

    // 全屏广告加载成功时回调
    @Override
    public void onFullVideoAdLoad() {
        // Only this callback notifies the listener of a load; onFullVideoCached just sets the
        // flag.
        mLoadSuccess = true;
        if (null != getAdListener()) {
            getAdListener().onInterstitialLoaded();
        }
    }

    @Override
    public void onSkippedVideo() {
    }

    /**
     * Marks the ad ready without a second loaded notification to the listener.
     */
    @Override
    public void onFullVideoCached() {
        mLoadSuccess = true;
    }

}
