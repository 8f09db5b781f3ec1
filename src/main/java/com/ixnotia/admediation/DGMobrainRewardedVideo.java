/*
 * Adapts a rewarded ad from the imported msdk reward API to the DGAdRewardedVideoCustomEvent
 * contract. loadRewardedVideo checks the context and the three server extras, initializes through
 * DGMobrain.init, builds an AdSlot and starts a load with this object as the load callback; show
 * passes this object again as the playback listener. The SDK callbacks set mLoadSuccess and
 * forward each event to the instance listener, or else to the global listener, or else only log
 * it. mRewarded keeps completion from being reported more than once. onInvalidate clears the
 * listener and context and destroys the ad object.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.reward.TTRewardAd;
import com.bytedance.msdk.api.reward.TTRewardedAdListener;
import com.bytedance.msdk.api.reward.TTRewardedAdLoadCallback;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

/**
 *@hide
 */
public class DGMobrainRewardedVideo extends DGAdRewardedVideoCustomEvent implements TTRewardedAdLoadCallback, TTRewardedAdListener {


    /**
     * Keys that must all be present in the server extras before a load is attempted; see
     * extrasAreValid.
     */
    static public final String PLACEMENT_APP_KEY = "platform_app_id";
    static public final String PLACEMENT_NAME_KEY = "platform_app_name";
    static public final String PLACEMENT_ID_KEY = "platform_code_id";

    /**
     * Replaced on every load; show casts it to Activity, so the context passed to
     * loadRewardedVideo must be an Activity for showing to work.
     */
    private Context mContext = null;
    private String mPlacementId = null;

    /**
     * Set true by onRewardVideoAdLoad or onRewardVideoCached and false by onRewardVideoLoadFail;
     * isReady requires it.
     */
    private boolean mLoadSuccess = false;
    /**
     * Set only when a listener actually received the completion, so a completion that reached no
     * listener can still be delivered by a later callback.
     */
    private boolean mRewarded = false;

    private TTRewardAd mttRewardAd = null;

    public DGMobrainRewardedVideo() {

    }

    /**
     * Checks key presence only; a key mapped to null passes here, and the casts in
     * loadRewardedVideo then yield null.
     */
    private boolean extrasAreValid(Map<String, Object> serverExtras) {
        return (serverExtras.containsKey(PLACEMENT_APP_KEY) && serverExtras.containsKey(PLACEMENT_NAME_KEY) && serverExtras.containsKey(PLACEMENT_ID_KEY));
    }

    /**
     * Prefers the id stored by a successful configuration in loadRewardedVideo; before any load it
     * falls back to the extras, and returns null if the key is absent.
     */
    @Override
    public String sdkPlacementId(Map<String, Object> serverExtras){
        if (this.mPlacementId != null && !this.mPlacementId.isEmpty()) {
            return this.mPlacementId;
        }
        if(serverExtras.containsKey(PLACEMENT_ID_KEY)){
            return (String)serverExtras.get(PLACEMENT_ID_KEY);
        }
        return null;
    }

    @Override
    public void loadRewardedVideo(Context context, DGAdRewardedVideoCustomEventListener listener, Map<String, Object> serverExtras) {
        // Stored first so the configuration-error branch below can report through getAdListener.
        setAdListener(listener);
        mContext = context;
        // The two conditions are rechecked separately only to log each cause; either way a single
        // ADAPTER_CONFIGURATION_ERROR failure is sent.
        if ( mContext == null || !extrasAreValid(serverExtras)) {
            if(context == null){
                DGAdLog.e("DGMobrainRewardedVideo context is null!");
            }
            if(!extrasAreValid(serverExtras)) {
                DGAdLog.e("DGMobrainRewardedVideo extras invalid:%s", serverExtras.toString());
            }
            this.getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
        } else {
            String appId = (String)serverExtras.get(PLACEMENT_APP_KEY);
            String appName = (String)serverExtras.get(PLACEMENT_NAME_KEY);
            this.mPlacementId  = (String)serverExtras.get(PLACEMENT_ID_KEY);
            DGMobrain.init(mContext, appId, appName);
            DGAdLog.d("DGMobrainRewardedVideo loadFullScreenVideoAd:%s", this.mPlacementId);
            // A new ad object is created for each load; its outcome arrives on onRewardVideoAdLoad
            // or onRewardVideoLoadFail of this object.
            mttRewardAd = new TTRewardAd(mContext, mPlacementId);
            AdSlot adSlot = new AdSlot.Builder()
                    //是否支持 DeepLink 直达功能
                    .setSupportDeepLink(true)
                    //奖励名称
                    .setRewardName("coin")
                    //奖励数量
                    .setRewardAmount(0)
                    //设置用户在应用中的 ID
                    .setUserID("user")
                    //广告方向
                    .setOrientation(1)
                    .build();
            mttRewardAd.loadRewardAd(adSlot, this);
        }
    }

    /**
     * False after onInvalidate, because mttRewardAd is then null.
     */
    @Override
    public boolean isReady() {
        return mLoadSuccess && mttRewardAd != null && mttRewardAd.isReady();
    }

    /**
     * When not ready, the failure is sent as a playback error, VIDEO_NOT_AVAILABLE, and only to
     * the instance listener, not the global one.
     */
    @Override
    public void show() {
        if (isReady()) {
            mttRewardAd.showRewardAd((Activity) mContext, this);
        } else if (this.getAdListener() != null) {
            this.getAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_NOT_AVAILABLE);
        }
    }

    /**
     * With the listener cleared, SDK callbacks that still arrive fall through to the global
     * listener or to the log.
     */
    @Override
    public void onInvalidate() {
        setAdListener(null);
        mContext = null;
        if(this.mttRewardAd != null) {
            this.mttRewardAd.destroy();
            this.mttRewardAd = null;
        }

    }

    /**
     * The SDK error is translated by DGMobrain.getErrorCode before being forwarded.
     */
    @Override
    public void onRewardVideoLoadFail(AdError error) {
        mLoadSuccess = false;
        if (this.getAdListener() != null) {
            this.getAdListener().onRewardedVideoLoadFailure(DGMobrain.getErrorCode(error));
        } else if(DGAdRewardedVideoCustomEvent.getGlobalAdListener()!=null){
            DGAdRewardedVideoCustomEvent.getGlobalAdListener().onRewardedVideoLoadFailure(DGMobrain.getErrorCode(error));
        } else {
            DGAdLog.e("DGMobrainRewardedVideo onError not call！");
        }
    }

    /**
     * Unlike the other callbacks, success has no global-listener fallback; with no instance
     * listener it is silently recorded.
     */
    @Override
    public void onRewardVideoAdLoad() {
        mLoadSuccess = true;
        if (this.getAdListener() != null) {
            this.getAdListener().onRewardedVideoLoadSuccess();
        }
    }

    /**
     * Marks the ad ready without sending a callback of its own.
     */
    @Override
    public void onRewardVideoCached() {
        mLoadSuccess = true;
    }

    /**
     * Show, click and close all use the same three-way forwarding and pass null as the callback
     * argument.
     */
    @Override
    public void onRewardedAdShow() {
        if (this.getAdListener() != null) {
            this.getAdListener().onRewardedVideoStarted(null);
        } else if(DGAdRewardedVideoCustomEvent.getGlobalAdListener()!=null){
            DGAdRewardedVideoCustomEvent.getGlobalAdListener().onRewardedVideoStarted(null);
        } else {
            DGAdLog.e("DGMobrainRewardedVideo onAdShow not call！");
        }
    }

    @Override
    public void onRewardClick() {
        if (this.getAdListener() != null) {
            this.getAdListener().onRewardedVideoClicked(null);
        } else if(DGAdRewardedVideoCustomEvent.getGlobalAdListener()!=null){
            DGAdRewardedVideoCustomEvent.getGlobalAdListener().onRewardedVideoClicked(null);
        } else {
            DGAdLog.e("DGMobrainRewardedVideo onAdVideoBarClick not call！");
        }
    }

    @Override
    public void onRewardedAdClosed() {
        if (this.getAdListener() != null) {
            this.getAdListener().onRewardedVideoClosed(null);
        } else if(DGAdRewardedVideoCustomEvent.getGlobalAdListener()!=null){
            DGAdRewardedVideoCustomEvent.getGlobalAdListener().onRewardedVideoClosed(null);
        } else {
            DGAdLog.e("DGMobrainRewardedVideo onAdClose not call！");
        }
    }

    /**
     * One-shot guard: if the SDK calls onRewardVerify and then onVideoComplete, only the first
     * forwards onRewardedVideoCompleted, and the second returns here.
     */
    @Override
    public void onVideoComplete() {
        if(mRewarded)
            return;
        if (this.getAdListener() != null) {
            mRewarded = true;
            this.getAdListener().onRewardedVideoCompleted(null);
        } else if(DGAdRewardedVideoCustomEvent.getGlobalAdListener()!=null){
            mRewarded = true;
            DGAdRewardedVideoCustomEvent.getGlobalAdListener().onRewardedVideoCompleted(null);
        } else {
            DGAdLog.e("DGMobrainRewardedVideo onVideoComplete not call！");
        }
    }

    @Override
    public void onVideoError() {
        if (this.getAdListener() != null) {
            this.getAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_PLAYBACK_ERROR);
        } else if(DGAdRewardedVideoCustomEvent.getGlobalAdListener()!=null){
            DGAdRewardedVideoCustomEvent.getGlobalAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_PLAYBACK_ERROR);
        } else {
            DGAdLog.e("DGMobrainRewardedVideo onVideoError not call！");
        }
    }

    /**
     * Reward verification is treated as completion; the reward item itself is not read.
     */
    @Override
    public void onRewardVerify(RewardItem rewardItem) {
        onVideoComplete();
    }

    /**
     * Skipping reports nothing to any listener.
     */
    @Override
    public void onSkippedVideo() {

    }
}
