/*
 * Starts the mediation SDK once per process and keeps a single preloaded splash ad. Adapters call
 * the static init and getErrorCode; the splash path expects initSplashAd to set the unit id and
 * size, then cacheSplashAd to start a load. This object receives the SDK load callbacks, updates
 * its ready and loading flags, and forwards each event to an optional caller callback. getSplashAd
 * hands the ready ad over once and clears the cache so another load can begin.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTAdConfig;
import com.bytedance.msdk.api.TTAdsSdk;
import com.bytedance.msdk.api.splash.TTSplashAd;
import com.bytedance.msdk.api.splash.TTSplashAdLoadCallback;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.concurrent.atomic.AtomicBoolean;

public class DGMobrain implements TTSplashAdLoadCallback {
    public static DGMobrain sInstance;

    /**
     * Shared by every adapter, so whichever calls init first performs the SDK initialization.
     */
    public static AtomicBoolean isInited = new AtomicBoolean(false);

    /**
     * Created lazily on first call; later calls return the same object.
     */
    public static DGMobrain getInstance() {
        if (null == sInstance) {
            sInstance = new DGMobrain();
        }
        return sInstance;
    }

    public static void init(Context context, String app_id, String app_name) {
        // getAndSet flips the flag and returns the old value in one step, so only the first caller
        // reaches initialize.
        if (!isInited.getAndSet(true)) {
            DGAdLog.d("DGMobrain init:appId=%s,appName=%s", app_id, app_name);
            TTAdsSdk.initialize(context.getApplicationContext(), buildConfig(app_id, app_name));
        }
    }

    private static TTAdConfig buildConfig(String app_id, String app_name) {
        return new TTAdConfig.Builder()
                .appId(app_id)
                .appName(app_name)
                .isPanglePaid(false)
                .openDebugLog(false)
                .usePangleTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .setPangleTitleBarTheme(1) //落地页主题
                .allowPangleShowNotify(false) //是否显示通知栏
                .allowPangleShowPageWhenScreenLock(false) //是否允许锁屏下显示落地页Activity
                .setPangleDirectDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                .needPangleClearTaskReset()
                .build();
    }

    /**
     * Codes other than the four checked here, including unknown ones, become UNSPECIFIED.
     */
    public static DGAdErrorCode getErrorCode(AdError error) {
        if (AdError.ERROR_CODE_NO_AD == error.code) {//广告无填充
            return DGAdErrorCode.NO_FILL;
        } else if (20002 == error.code) {//网络不可用
            return DGAdErrorCode.NO_CONNECTION;
        } else if (20004 == error.code) {
            return DGAdErrorCode.INTERNAL_ERROR;
        }else if (4011 == error.code) {
            return DGAdErrorCode.NETWORK_TIMEOUT;
        }else {
            return DGAdErrorCode.UNSPECIFIED;
        }
    }

    private boolean mInited = false;
    /**
     * Set only by a successful load and cleared when getSplashAd hands the ad out or a load fails
     * or times out.
     */
    private boolean mIsReady = false;
    /**
     * True from loadAd until one of the three load callbacks arrives, which keeps cacheSplashAd
     * from starting a second load.
     */
    private boolean mIsLoading = false;
    private String mSplashUnitId = null;
    private int mSplashWidth=0;
    private int mSplashHeight=0;
    private TTSplashAd mTTSplashAd;
    private TTSplashAdLoadCallback mSplashAdLoadCallback = null;
    /**
     * Milliseconds; used by the one-argument cacheSplashAd.
     */
    private final static int AD_TIME_OUT = 10000;

    public boolean hasSplashAd()
    {
        return mIsReady;
    }

    /**
     * Ownership of the ad passes to the caller: the reference, ready flag and callback are
     * cleared, so a second call returns null until a new load succeeds.
     */
    public TTSplashAd getSplashAd()
    {
        if(hasSplashAd()) {
            mIsReady = false;
            TTSplashAd splashAd = mTTSplashAd;
            mTTSplashAd = null;
            mSplashAdLoadCallback = null;
            return splashAd;
        }
        return null;
    }

    public void cacheSplashAd(final Activity activity)
    {
        cacheSplashAd(activity, null, AD_TIME_OUT);
    }

    public void cacheSplashAd(final Activity activity, TTSplashAdLoadCallback callback, int timeoutms)
    {
        // Does nothing while a load is running, while an ad waits to be taken, or before
        // initSplashAd supplied a non-empty unit id.
        if(!mIsLoading && !mIsReady && !TextUtils.isEmpty(mSplashUnitId)) {
            mSplashAdLoadCallback = callback;
            // An ad object left over from a failed or timed-out load is destroyed before a new one
            // replaces it.
            if (null != mTTSplashAd) {
                mTTSplashAd.destroy();
                mTTSplashAd = null;
            }
            mTTSplashAd = new TTSplashAd(activity, mSplashUnitId);
            AdSlot adSlot = new AdSlot.Builder()
                    .setSupportDeepLink(true)
                    .setImageAdSize(mSplashWidth, mSplashHeight)
                    .build();
            // Set before loadAd so a callback that arrives during the call still clears it.
            mIsLoading = true;
            mTTSplashAd.loadAd(adSlot, this, timeoutms);
        }
    }

    public boolean isInited() {return mInited;}

    public String getSplashUnitId()
    {
        return mSplashUnitId;
    }

    /**
     * Must run before cacheSplashAd, whose guard rejects an empty unit id.
     */
    public void initSplashAd(String splashUnitId, int splashWidth, int splashHeight)
    {
        mInited = true;
        mSplashUnitId = splashUnitId;
        mSplashWidth = splashWidth;
        mSplashHeight = splashHeight;
    }

    /**
     * Each load callback clears the loading flag so cacheSplashAd can retry, then forwards to the
     * caller's callback if one was given.
     */
    @Override
    public void onSplashAdLoadFail(AdError error) {
        mIsReady = false;
        mIsLoading = false;
        if(null != mSplashAdLoadCallback) {
            mSplashAdLoadCallback.onSplashAdLoadFail(error);
        }
    }

    @Override
    public void onSplashAdLoadSuccess() {
        mIsReady = true;
        mIsLoading = false;
        if(null != mSplashAdLoadCallback) {
            mSplashAdLoadCallback.onSplashAdLoadSuccess();
        }
    }

    @Override
    public void onAdLoadTimeout() {
        mIsReady = false;
        mIsLoading = false;
        if(null != mSplashAdLoadCallback) {
            mSplashAdLoadCallback.onAdLoadTimeout();
        }
    }
}
