/*
 * Shows a full-screen splash ad before handing off to UnityPlayerNativeActivity. onCreate sizes
 * the container to the display, initialises the DGMobrain splash unit from manifest meta-data if
 * needed, skips the ad on the very first launch, then either shows an already cached ad or asks
 * DGMobrain to load one with a timeout. Load failure, timeout, skip and dismiss all funnel into
 * jumpToMainActivity, which finishes this activity and starts the game at most once per process.
 * Show and click events go to MeltenoSta directly, or wait in static flags until checkSta signals
 * that the native library is loaded.
 */
package com.ixnotia.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.splash.TTSplashAd;
import com.bytedance.msdk.api.splash.TTSplashAdListener;
import com.bytedance.msdk.api.splash.TTSplashAdLoadCallback;
import com.lanvavo.diguogameshow.MeltenoSta;
import com.ixnotia.admediation.DGMobrain;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;
import com.hy.game.kxfktt.R;

public class SplashAdActivity extends Activity implements TTSplashAdListener, TTSplashAdLoadCallback {
    /**
     * Timeout passed to cacheSplashAd when no ad is cached yet.
     */
    private final static int AD_TIME_OUT = 3000;
    FrameLayout mContainer;
    TTSplashAd mTTSplashAd;

    static final String SPLASH_PANGLE_UNIT_ID = "com.melteno.splashad.mobrain.unitid";
    static final String SPLASH_TOKEN_ID = "com.melteno.splashad.tokenid";
    /**
     * Static, so it lasts beyond this activity instance: once the main activity has been started
     * in this process, later jumps only finish this screen.
     */
    static boolean sLaunched = false;
    // 为兼容，缓存到要初始化native代码
    static boolean sNativeLibDidLoad = false;
    /**
     * Pending show and click reports recorded while sNativeLibDidLoad is false; checkSta sends and
     * clears them.
     */
    static boolean sSplashShowToken = false, sSplashClickToken = false;
    static int sSplashTokenId = 0; // 如果不使用多渠道，则不需要指定
    /**
     * Last six characters of the splash unit id, or the whole id if it is shorter, used as the
     * unit label in MeltenoSta reports; it stays empty if this process never took the init branch
     * in onCreate.
     */
    static String sShortUnitId = "";

    /**
     * SharedPreferences file whose "show" key marks that the app has launched before; only the
     * key's presence is checked, never its value.
     */
    static final String kPreferences = "com.ixnotia.android.SplashAdActivity";
    static final String kAdShow = "show";

    public static String getToken() {
        return MeltenoSta.getToken(sSplashTokenId);
    }

    /**
     * Call once the native library is ready: it flips sNativeLibDidLoad so later callbacks report
     * directly, then flushes any show or click recorded earlier, sending both with a single token
     * lookup and clearing each flag after it is sent.
     */
    public static void checkSta() {
        sNativeLibDidLoad = true;
        if (sSplashShowToken || sSplashClickToken) {
            String token = getToken();
            if (sSplashShowToken) {
                MeltenoSta.onAdShow(token, sShortUnitId);
                sSplashShowToken = false;
            }
            if (sSplashClickToken) {
                MeltenoSta.onAdClick(token, sShortUnitId);
                sSplashClickToken = false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_ad);
        mContainer = (FrameLayout) this.findViewById(R.id.splash_ad_container);
        //获得窗口宽高度
        ViewGroup.LayoutParams layoutParams = mContainer.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = getResources().getDisplayMetrics().heightPixels;
        // Converts the pixel size to dp for the ad request, rounding to nearest, and treats a
        // non-positive density as 1; for example 1080 px at density 3.0 gives 360.5, which the
        // later int cast turns into 360.
        float density = getResources().getDisplayMetrics().density;
        float viewWidth = layoutParams.width / (density > 0 ? density : 1) + 0.5f;
        float viewHeight = layoutParams.height / (density > 0 ? density : 1) + 0.5f;

        // Initialise the splash unit only once per process; with no configured unit id there is
        // nothing to show, so go straight to the game.
        if (!DGMobrain.getInstance().isInited()) {
            String splashId = DGAdUtils.getMetaData(this, SPLASH_PANGLE_UNIT_ID);
            if (splashId.isEmpty()) {
                jumpToMainActivity();
                return;
            }
            DGMobrain.getInstance().initSplashAd(splashId, (int) viewWidth, (int) viewHeight);
            // For example, an id of abcdefghij yields efghij.
            sShortUnitId = splashId.length() > 6 ? splashId.substring(splashId.length() - 6) :splashId;
        }

        // The token id is read from meta-data only while it is still 0, and only if it is stored
        // as an Integer; otherwise it stays 0.
        if (sSplashTokenId == 0) {
            Object tk = DGAdUtils.getMetaDataObject(this, SPLASH_TOKEN_ID);
            if (tk != null && tk instanceof Integer) {
                sSplashTokenId = (int)tk;
            }
        }

        SharedPreferences sharedPreferences = getSharedPreferences(kPreferences, Activity.MODE_PRIVATE);
        // First launch: record the "show" key and skip the ad entirely. apply updates the
        // in-memory preferences at once and writes to disk later, so every later launch falls
        // through to the ad.
        if (sharedPreferences != null && !sharedPreferences.contains(kAdShow)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(kAdShow, true);
            editor.apply();
            jumpToMainActivity();
            return;
        }

        // Reuse an ad DGMobrain already holds; otherwise this activity receives the load callbacks
        // itself.
        if (DGMobrain.getInstance().hasSplashAd()) {
            // 已经load
            onSplashAdLoadSuccess();
        } else {
            // 调用load，并且会等load完
            DGMobrain.getInstance().cacheSplashAd(this, this, AD_TIME_OUT);
        }
    }

    /**
     * Releases the ad's views and the SDK ad object; onDestroy calls it so the ad does not outlive
     * the activity.
     */
    protected void clean() {
        if (mContainer != null) {
            mContainer.removeAllViews();
        }

        if (mTTSplashAd != null) {
            mTTSplashAd.destroy();
            mTTSplashAd = null;
        }
    }

    /**
     * Back is ignored so the user cannot leave the splash before the ad ends or fails.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Several callbacks (skip, dismiss, timeout, load failure) can each call jumpToMainActivity
     * for the same instance, so only the first one acts.
     */
    boolean hasHandleJump = false;
    protected void jumpToMainActivity() {
        //防止重复调用
        if (!hasHandleJump) {
            hasHandleJump = true;
        } else {
            return;
        }
        // finish runs even when the game was already launched, so a second splash instance just
        // closes itself; overridePendingTransition(0, 0) removes the switch animation.
        finish();
        if (sLaunched)
            return;
        sLaunched = true;
        Intent intent = new Intent();
        intent.setClass(this, UnityPlayerNativeActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        clean();
        super.onDestroy();
    }

    /**
     * Clicks and shows are reported immediately once the native side is ready, otherwise deferred
     * to checkSta.
     */
    @Override
    public void onAdClicked() {
        if (sNativeLibDidLoad) {
            MeltenoSta.onAdClick(getToken(), sShortUnitId);
        } else {
            sSplashClickToken = true;
        }
    }

    @Override
    public void onAdShow() {
        if (sNativeLibDidLoad) {
            MeltenoSta.onAdShow(getToken(), sShortUnitId);
        } else {
            sSplashShowToken = true;
        }
    }

    @Override
    public void onAdSkip() {
        jumpToMainActivity();
    }

    @Override
    public void onAdDismiss() {
        jumpToMainActivity();
    }

    @Override
    public void onSplashAdLoadFail(AdError adError) {
        jumpToMainActivity();
    }

    /**
     * Also called directly from onCreate when an ad is already cached; if getSplashAd returns
     * null, nothing is shown here.
     */
    @Override
    public void onSplashAdLoadSuccess() {
        mTTSplashAd = DGMobrain.getInstance().getSplashAd();
        if (mTTSplashAd != null) {
            //设置开屏的监听器
            mTTSplashAd.setTTAdSplashListener(this);
            //将开屏广告显示到我们的布局容器中
            mTTSplashAd.showAd(mContainer);
        }
    }

    @Override
    public void onAdLoadTimeout() {
        jumpToMainActivity();
    }
}
