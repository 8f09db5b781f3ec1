/*
 * Coordinates the app's ad placements as one process-wide instance that the host activity drives
 * through its lifecycle callbacks, starting with onCreate. onCreate asks for device data and the
 * ad config, and whichever load callback arrives second builds the placements in launchEcpm,
 * provided auto-launch is on; otherwise launch() starts it. Before that, calls that set tokens,
 * enabled flags, saturations or banner positions are stored in maps keyed by placement name and
 * replayed onto the new placements. After launch, placement callbacks are forwarded to one app
 * listener, and cache and load events go to placements of the matching ad type. Placements are
 * paused when the network drops or after a minute in the background, and resumed on reconnect or
 * return to the foreground.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixnotia.admediation.adapter.DGAdNativeAdapter;
import com.ixnotia.admediation.base.R;
import com.ixnotia.admediation.common.DGAdLifecycleManager;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdNetwork;
import com.ixnotia.admediation.common.DGAdNetworkListener;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.extent.DGS3Devices;
import com.ixnotia.admediation.natives.DGAdNativeRendererRegistry;
import com.ixnotia.admediation.natives.DGAdStaticNativeAdRenderer;
import com.ixnotia.admediation.natives.DGAdViewBinder;
import com.ixnotia.admediation.placement.DGAdBannerPlacement;
import com.ixnotia.admediation.placement.DGAdInterstitialPlacement;
import com.ixnotia.admediation.placement.DGAdNativePlacement;
import com.ixnotia.admediation.placement.DGAdRewardedVideoPlacement;
import com.ixnotia.admediation.type.DGAdAnchor;
import com.ixnotia.admediation.type.DGAdBrowserAgent;
import com.ixnotia.admediation.type.DGAdCacheStrategy;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DGAdMediationManager implements DGAdConfig.DGAdConfigListener, DGS3Devices.DGS3DevicesListener, DGAdCacheDataBase.DGAdCacheDataBaseListener, DGAdPlacement.DGAdPlacementListener, DGAdEventListener, DGAdNetworkListener {
    /**
     * Shared instance, created lazily by getInstance.
     */
    private static DGAdMediationManager mInstance = null;
    /**
     * Static, so it is shared by every caller and is not reset by onCreate; it defaults to IN_APP.
     */
    private static DGAdBrowserAgent mBrowserAgent = DGAdBrowserAgent.IN_APP;
    /**
     * Held weakly so the manager does not keep a finished activity reachable; getActivity returns
     * null once it is collected.
     */
    private WeakReference<Activity> mActivity = null;
    /**
     * Stays null until launchEcpm builds it. Every lookup and fan-out method treats null as "not
     * launched" and returns false, null or nothing.
     */
    private DGAdPlacement[] mPlacements = null;
    private DGAdMediationManagerListener mListener = null;
    /**
     * Set by setNoAdDefault and checked again at the end of launchEcpm, so a no-ad request made
     * before launch still takes effect.
     */
    private boolean mNoAd = false;
    /**
     * Guards pause and resume so each loops over the placements only when the state actually
     * changes.
     */
    private boolean mPaused = false;
    /**
     * Set once by launchEcpm, which makes any later launch attempt return early. It also decides
     * whether onPause starts the background timer and whether onResume resumes placements.
     */
    private boolean mLaunched = false;
    /**
     * Both load flags must be true before launchEcpm can run.
     */
    private boolean mEcpmLoaded = false;
    private boolean mDevicesLoaded = false;
    /**
     * True between onPause and onResume. While it is set, a network reconnect does not resume
     * placements, and a launch that completes in the background starts the background timer.
     */
    private boolean mEnterbackground = false;
    /**
     * Non-null only while a background countdown is pending.
     */
    private DGAdTimer mEnterbackgroundTimer = null;
    /**
     * When true, the second of the config and devices callbacks launches automatically. When
     * false, the app must call launch().
     */
    private boolean mAutoLaunch = true;
    /**
     * Tokens set for placements that do not exist yet, keyed by placement name and applied in
     * launchEcpm.
     */
    private HashMap<String,String> mTokens = new HashMap<String,String>();
    /**
     * Enable flags set before launch; only an explicit false keeps a placement disabled at launch.
     */
    private HashMap<String,Boolean> mEnableds = new HashMap<String,Boolean>();
    /**
     * Banner positions requested before launch; launchEcpm replays them only for Banner and
     * Hbanner types.
     */
    private HashMap<String,BannerPos> mVisibles = new HashMap<String,BannerPos>();
    /**
     * Saturation overrides set before launch; they are applied only to placements that launch
     * enabled.
     */
    private HashMap<String,Long> mSaturations = new HashMap<String,Long>();
    /**
     * In milliseconds: 60 * 1000 = 60,000, one minute in the background before placements pause.
     */
    public static final int EnterBackgroundDelay = 60 * 1000;

    public static final String VERSION_STRING = "6.6.0";

    public Activity getActivity() {
        Activity activity = null;
        if (mActivity != null) {
            activity = mActivity.get();
        }
        return activity;
    }

    /**
     * Linear scan for an exact name match that returns the first hit. It returns null before
     * launch or when the config has no such placement, and every per-placement method below relies
     * on that null.
     */
    public DGAdPlacement getPlacement(String placementName) {
        DGAdPlacement result = null;
        if (mPlacements != null) {
            for (DGAdPlacement placement : mPlacements) {
                if (placement.getPlacement().equals(placementName)) {
                    result = placement;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Synchronized so two threads calling it first cannot each create an instance.
     */
    public synchronized static DGAdMediationManager getInstance() {
        if(mInstance == null) {
            mInstance = new DGAdMediationManager();
        }
        return mInstance;
    }

    public DGAdMediationManagerListener getListener() {
        return mListener;
    }

    public void setListener(DGAdMediationManagerListener listener) {
        mListener = listener;
    }

    public void setContentView(View view) {
        DGAdUtils.setContentView(view);
    }

    /**
     * Shows without subsidy.
     */
    public void showPlacement(String placementName) {
        showPlacement(placementName, false);
    }

    /**
     * Show requests are not stored: before launch, or for an unknown name, the call is dropped.
     */
    public void showPlacement(String placementName, boolean subsidy) {
        DGAdPlacement placement = getPlacement(placementName);

        if (placement != null) {
            placement.showAD(subsidy);
        }
    }

    public void showPlacementByPlatforms(String placementName, long platforms) {
        DGAdPlacement placement = getPlacement(placementName);
        if (placement != null) {
            placement.showADByPlatforms(platforms);
        }
    }

    /**
     * With no placement yet, this removes any stored banner position, so launchEcpm will not show
     * that banner.
     */
    public void hidePlacement(String placementName) {
        DGAdPlacement placement = getPlacement(placementName);
        if (placement != null) {
            placement.hideAD();
        } else {
            mVisibles.remove(placementName);
        }
    }

    public void pauseRefreshTimer(String placementName) {
        DGAdPlacement placement = getPlacement(placementName);
        if (placement != null) {
            placement.pauseRefreshTimer();
        }
    }

    public void resumeRefreshTimer(String placementName) {
        DGAdPlacement placement = getPlacement(placementName);
        if (placement != null) {
            placement.resumeRefreshTimer();
        }
    }

    /**
     * Returns false when the placement does not exist; the overloads below behave the same way.
     */
    public boolean hasCached(String placementName) {
        boolean result = false;
        DGAdPlacement placement = getPlacement(placementName);
        if (placement != null) {
            result = placement.hasCached();
        }
        return result;
    }

    public boolean hasCached(String placementName, long platforms) {
        boolean result = false;
        DGAdPlacement placement = getPlacement(placementName);
        if (placement != null) {
            result = placement.hasCached(platforms);
        }
        return result;
    }

    public boolean hasCacheByPlatforms(String placementName, long platforms) {
        boolean result = false;
        DGAdPlacement placement = getPlacement(placementName);
        if (placement != null) {
            result = placement.hasCacheByPlatforms(platforms);
        }
        return result;
    }

    /**
     * Reads the shared cache database directly, so it works before any placement exists.
     */
    public int cacheCount(DGAdType type) {
        return DGAdCacheDataBase.getInstance().cacheCount(type);
    }

    public int cacheCount(DGAdType type, long platforms) {
        return DGAdCacheDataBase.getInstance().cacheCount(type, platforms);
    }

    public boolean shouldPresentSubs(String placementName) {
        boolean result = false;
        DGAdPlacement placement = getPlacement(placementName);
        if (placement != null) {
            result = placement.shouldPresentSubs();
        }
        return result;
    }

    public void enablePlacementSubs(String placementName) {
    }

    /**
     * After launch this reads the top of the placement's token stack. Before launch it reads the
     * stored value, or null if none was set.
     */
    public String getToken(String placementName) {
        String result = null;
        DGAdPlacement placement = getPlacement(placementName);
        if (placement != null) {
            result = placement.getTokens().top();
        } else {
            result = mTokens.get(placementName);
        }
        return result;
    }

    /**
     * Before launch, a null token deletes the stored entry, so the replay in launchEcpm sets null
     * on that placement.
     */
    public void setToken(String placementName, String token) {
        DGAdPlacement placement = getPlacement(placementName);
        if (placement != null) {
            placement.getTokens().set(token);
        } else {
            if (token != null) {
                mTokens.put(placementName, token);
            } else {
                mTokens.remove(placementName);
            }
        }
    }

    /**
     * Stored false disables the placement at launch; stored true, or no entry, enables it.
     */
    public void enablePlacement(String placementName, boolean enable) {
        DGAdPlacement placement = getPlacement(placementName);
        if (placement != null) {
            placement.enableCache(enable);
        } else {
            mEnableds.put(placementName, enable);
        }
    }

    /**
     * Rewarded video and interstitial placements are left alone and every other type has caching
     * disabled. Before launch only the flag is set, and launchEcpm calls this again after its
     * replay.
     */
    public void setNoAdDefault() {
        mNoAd = true;
        if (mPlacements != null) {
            for (DGAdPlacement placement : mPlacements) {
                if ((DGAdType.RewardedVideo != placement.getAdtype()) && (DGAdType.Interstitial != placement.getAdtype())) {
                    enablePlacement(placement.getPlacement(), false);
                }
            }
        }
    }

    public void overrideSchedualInterval(long interval) {
    }

    /**
     * Before launch the value is stored and applied at launch only if the placement is enabled
     * then.
     */
    public void overridePlacementSaturation(String placementName, long saturation) {
        DGAdPlacement placement = getPlacement(placementName);
        if (placement != null) {
            placement.overridePlacementSaturation(saturation);
        } else {
            mSaturations.put(placementName, saturation);
        }
    }

    /**
     * Returns null when the placement is missing or is not a native placement.
     */
    public DGAdNativeAdapter getNativeAd(String placementName){
        DGAdNativeAdapter adapter = null;
        DGAdPlacement placement = getPlacement(placementName);
        if (placement != null && placement instanceof DGAdNativePlacement) {
            adapter = ((DGAdNativePlacement)placement).getNativeAd();
        }
        return  adapter;
    }

    public void setNativeLayoutParams(String placementName, RelativeLayout.LayoutParams params){
        DGAdPlacement placement = getPlacement(placementName);
        if (placement != null && placement instanceof DGAdNativePlacement) {
            ((DGAdNativePlacement)placement).setLayoutParams(params);
        }
    }

    /**
     * Uses the Right anchor.
     */
    public void showBanner(String placementName, boolean top, boolean animate) {
        showBanner(placementName, top, animate, DGAdAnchor.Right);
    }

    /**
     * If no banner placement exists under this name, the position is stored instead. launchEcpm
     * later shows it without animation, and only for Banner or Hbanner types.
     */
    public void showBanner(String placementName, boolean top, boolean animate, DGAdAnchor anchor) {
        DGAdPlacement placement = getPlacement(placementName);
        if (placement != null && placement instanceof DGAdBannerPlacement) {
            DGAdBannerPlacement bannerPlacement = (DGAdBannerPlacement)placement;
            bannerPlacement.setPosition(top, anchor);
            bannerPlacement.showAD(animate);
        } else {
            BannerPos pos = new BannerPos(top, anchor);
            mVisibles.put(placementName, pos);
        }
    }

    /**
     * Applies only to a Bbanner placement. The rect becomes a frame of left, top, width and
     * height; for example, Rect(0, 100, 320, 150) gives x=0, y=100, w=320, h=50. It then shows
     * without animation.
     */
    public void showBbanner(String placementName, Rect rect, boolean search) {
        DGAdPlacement placement = getPlacement(placementName);
        if (placement != null && placement.getAdtype() == DGAdType.Bbanner) {
            DGAdBannerPlacement bannerPlacement = (DGAdBannerPlacement)placement;
            bannerPlacement.setFrame(rect.left, rect.top, rect.width(), rect.height(), search);
            bannerPlacement.showAD(false);
        }
    }

    /**
     * When reuse is true, the ad is cleaned with cleanAd instead of hidden with hideAD.
     */
    public void hideBbanner(String placementName, boolean reuse){
        DGAdPlacement placement = getPlacement(placementName);
        if (placement != null && placement.getAdtype() == DGAdType.Bbanner) {
            DGAdBannerPlacement bannerPlacement = (DGAdBannerPlacement)placement;
            if (reuse) {
                bannerPlacement.cleanAd();
            } else {
                bannerPlacement.hideAD();
            }
        }
    }

    public void resumeBbanner(String placementName){
        resumeBbanner(placementName, null);
    }

    /**
     * A non-empty token is pushed only when it differs from the current top, so resuming
     * repeatedly with one token does not stack copies. A null or empty token leaves the stack
     * unchanged, and the banner is always shown with animation.
     */
    public void resumeBbanner(String placementName, String token){
        DGAdPlacement placement = getPlacement(placementName);
        if (placement != null && placement.getAdtype() == DGAdType.Bbanner) {
            DGAdBannerPlacement bannerPlacement = (DGAdBannerPlacement)placement;
            if (token != null) {
                if (!token.isEmpty()) {
                    String tok = bannerPlacement.getTokens().top();
                    if (tok == null || !token.equals(tok)) {
                        bannerPlacement.getTokens().push(token);
                    }
                }
            }
            bannerPlacement.showAD(true);
        }
    }

    public static DGAdBrowserAgent getBrowserAgent() {
        return mBrowserAgent;
    }

    public static void setBrowserAgent(DGAdBrowserAgent agent) {
        mBrowserAgent = agent;
    }

    public boolean isAutoLaunch() {
        return mAutoLaunch;
    }

    /**
     * Set this before config loading finishes to choose between automatic launch and launching
     * through launch().
     */
    public void setAutoLaunch(boolean autoLaunch) {
        mAutoLaunch = autoLaunch;
    }

    /**
     * Order matters here: the context and a main-looper handler are stored first, and the three
     * listeners are registered before updateConfigs is posted to the UI thread. That way the
     * device and config load callbacks find this manager already registered.
     */
    public void onCreate(Activity activity, String packageName) {
        Log.i("DGAd","VERSION_STRING=" + VERSION_STRING);
        mActivity = new WeakReference<Activity>(activity);
        Handler handler = new Handler(Looper.getMainLooper());
        DGAdUtils.setContext(activity);
        DGAdUtils.setHandler(handler);
        DGAdNetwork.getInstance(activity);
        // A null or empty name leaves the config and device package names untouched.
        if(packageName != null && !packageName.isEmpty()){
            DGAdConfig.setPackageName(packageName);
            DGS3Devices.setPackageName(packageName);
        }

        // Catching NoSuchFieldError means a missing layout or view id only skips registering the
        // native renderer, and onCreate continues.
        try {
            DGAdViewBinder dgAdViewBinder = new DGAdViewBinder.Builder(R.layout.native_ad_layout)
                    .titleId(R.id.native_title)
                    .textId(R.id.native_text)
                    .mediaLayoutId(R.id.native_mediaLayout)
                    .iconImageId(R.id.native_icon_image)
                    .callToActionId(R.id.native_cta)
                    .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                    .build();
            DGAdStaticNativeAdRenderer adRenderer = new DGAdStaticNativeAdRenderer(dgAdViewBinder);
            DGAdNativeRendererRegistry.getInstance().registerAdRenderer(adRenderer);
        } catch (NoSuchFieldError noSuchFieldError){
            noSuchFieldError.printStackTrace();
        }

        DGS3Devices.getInstance().setListener(DGAdMediationManager.this);
        DGAdEvent.addAdEventListener(DGAdMediationManager.this);
        DGAdCacheDataBase.getInstance().setListener(DGAdMediationManager.this);
        DGAdLifecycleManager.getInstance().onCreate(activity);
        DGAdUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    updateConfigs();
                }
        }, 0);
    }

    public void onStart(Activity activity) {
        DGAdLifecycleManager.getInstance().onStart(activity);
    }

    public void onStop(Activity activity) {
        DGAdLifecycleManager.getInstance().onStop(activity);
    }

    /**
     * The timer starts only after launch; if launch completes while backgrounded, launchEcpm
     * starts it. Stopping before starting restarts the full minute, because
     * startEnterBackgroundTimer does nothing while a timer exists.
     */
    public void onPause(Activity activity) {
        mEnterbackground = true;
        if (mLaunched) {
            stopEnterBackgroundTimer();
            startEnterBackgroundTimer();
        }
        DGAdLifecycleManager.getInstance().onPause(activity);
    }

    /**
     * Placements resume only when the network is connected. When offline they stay paused until
     * onNetworkStatusDidChange reports a connection.
     */
    public void onResume(Activity activity) {
        mEnterbackground = false;
        stopEnterBackgroundTimer();
        if (mLaunched){
            NetworkInfo info = DGAdNetwork.getInstance(activity).getNetworkInfo();
            if(info != null && info.isConnected()){
                resume();
            }
        }
        DGAdLifecycleManager.getInstance().onResume(activity);
    }

    /**
     * Stops network monitoring and destroys each placement; mPlacements and mLaunched are left as
     * they are.
     */
    public void onDestroy(Activity activity) {
        DGAdNetwork.getInstance(activity).stopMonitoring();
        DGAdLifecycleManager.getInstance().onDestroy(activity);
        if(mPlacements != null){
            for (DGAdPlacement placement : mPlacements) {
                placement.destroy();
            }
        }
        stopEnterBackgroundTimer();
    }

    public void onRestart(Activity activity) {
        DGAdLifecycleManager.getInstance().onRestart(activity);
    }

    public boolean onBackPressed(Activity activity) {
        return DGAdLifecycleManager.getInstance().onBackPressed(activity);
    }

    /**
     * When both loads are done this launches now, and launchEcpm ignores repeat calls. Otherwise
     * it turns on auto-launch so the second load callback launches.
     */
    public void launch() {
        if (mEcpmLoaded && mDevicesLoaded) {
            launchEcpm();
        } else if(!mAutoLaunch){
            mAutoLaunch = true;
        }
    }

    /**
     * Does nothing before launch or when already paused.
     */
    public void pause() {
        if (!mPaused && mPlacements != null) {
            mPaused = true;
            for (DGAdPlacement placement : mPlacements) {
                placement.pause();
            }
        }
    }

    /**
     * Does nothing before launch or unless paused.
     */
    public void resume() {
        if (mPaused && mPlacements != null) {
            mPaused = false;
            for (DGAdPlacement placement : mPlacements) {
                placement.resume();
            }
        }
    }

    /**
     * Mirrors onConfigLoaded: whichever of the two arrives second launches, if auto-launch is on.
     */
    public void onDevicesLoaded(DGS3Devices devices) {
        DGAdLog.d("onDevicesLoaded");
        mDevicesLoaded = true;
        if (mEcpmLoaded && mAutoLaunch) {
            launchEcpm();
        }
    }

    public void onConfigLoaded(DGAdConfig config) {
        DGAdLog.d("onConfigLoaded");
        mEcpmLoaded = true;
        if (mDevicesLoaded && mAutoLaunch) {
            launchEcpm();
        }
    }

    /**
     * Requests device data, then config, with this manager as the config listener.
     */
    private void updateConfigs() {
        DGS3Devices.getInstance().updateDevices();
        DGAdConfig.getInstance().updateConfig(DGAdMediationManager.this);
    }

    /**
     * Runs its body at most once. Low-end devices get the Min cache strategy and others get Max.
     */
    private void launchEcpm() {
        if (mLaunched) {
            return;
        }
        mLaunched = true;

        if (DGS3Devices.getInstance().isLowDevice()) {
            DGAdConfig.getInstance().setStrategy(DGAdCacheStrategy.Min);
        } else {
            DGAdConfig.getInstance().setStrategy(DGAdCacheStrategy.Max);
        }

        // Keys whose platforms object is null or empty are skipped, and unknown ad types are
        // logged and skipped. All three banner types share DGAdBannerPlacement.
        String[] placements = DGAdConfig.getInstance().getPlacements();
        if(placements != null && placements.length > 0){
            List<DGAdPlacement> list = new ArrayList<DGAdPlacement>(placements.length);
            for (String key : placements) {
                JSONObject object = DGAdConfig.getInstance().getPlatforms(key);
                if (object != null && object.length() != 0) {
                    DGAdPlacement placement = null;
                    DGAdType adtype = DGAdConfig.getAdType(key);
                    if (DGAdType.Banner == adtype) {
                        placement = new DGAdBannerPlacement(key);
                    } else if (DGAdType.Hbanner == adtype) {
                        placement = new DGAdBannerPlacement(key);
                    } else if (DGAdType.Bbanner == adtype) {
                        placement = new DGAdBannerPlacement(key);
                    } else if (DGAdType.Interstitial == adtype) {
                        placement = new DGAdInterstitialPlacement(key);
                    } else if (DGAdType.RewardedVideo == adtype) {
                        placement = new DGAdRewardedVideoPlacement(key);
                    } else if (DGAdType.Native == adtype) {
                        placement = new DGAdNativePlacement(key);
                    } else {
                        DGAdLog.e("unknown ad type=%s", adtype);
                    }
                    if (placement != null) {
                        placement.setListener(this);
                        list.add(placement);
                    }
                }
            }

            // Assigned before the replay because showBanner and setNoAdDefault find placements
            // through getPlacement.
            mPlacements = list.toArray(new DGAdPlacement[list.size()]);

            for (DGAdPlacement placement : mPlacements) {
                String key = placement.getPlacement();
                String tok = mTokens.get(key);
                // Sets the stored token, which is null when none was stored.
                placement.getTokens().set(tok);
                Boolean enable = mEnableds.get(key);
                if(enable != null && enable == false){
                    placement.enableCache(false);
                }else {
                    placement.enableCache(true);

                    if(mSaturations.containsKey(key)){
                        Long value = mSaturations.get(key);
                        if(value != null){
                            placement.overridePlacementSaturation(value);
                        }
                    }
                }
                // Bbanner is left out of the replay; it is shown only through showBbanner or
                // resumeBbanner.
                if ((DGAdType.Banner == placement.getAdtype()) ||
                        (DGAdType.Hbanner == placement.getAdtype())) {
                    BannerPos pos = mVisibles.get(key);
                    if (pos != null) {
                        showBanner(key, pos.top, false, pos.anchor);
                    }
                }
            }
            // After the replay, which enables every placement not buffered as disabled.
            if(mNoAd){
                setNoAdDefault();
            }
        }

        // Monitoring starts after the placements exist. The immediate status call pauses
        // everything if the device is offline; when connected, resume does nothing because nothing
        // is paused yet.
        Context context = DGAdUtils.getContext();
        DGAdNetwork.getInstance(context).registerListener(DGAdMediationManager.this);
        DGAdNetwork.getInstance(context).startMonitoring();
        onNetworkStatusDidChange(DGAdNetwork.getInstance(context).getNetworkInfo());

        // The listener is told of launch even when no placements were built.
        if(mListener != null){
            mListener.onAdMediationDidLaunch();
        }
        // Covers a launch that finished while the app was backgrounded.
        if (mEnterbackground) {
            stopEnterBackgroundTimer();
            startEnterBackgroundTimer();
        }
    }

    /**
     * The adapter goes to every placement with the same ad type, on the UI thread. mPlacements is
     * checked both before posting and again when the runnable runs.
     */
    public void onCacheDidInsert(DGAdCacheDataBase database, final DGAdAdapter adapter) {
        if (mPlacements == null) {
            return;
        }
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(mPlacements == null){
                    return;
                }
                for (DGAdPlacement placement : mPlacements) {
                    if (placement.getAdtype() == adapter.getAdType()) {
                        placement.onAdapterCached(adapter);
                    }
                }
            }
        }, 0);
    }

    /**
     * Same fan-out as onCacheDidInsert, for removals.
     */
    public void onCacheDidRemove(DGAdCacheDataBase database, final DGAdAdapter adapter) {
        if (mPlacements == null) {
            return;
        }
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(mPlacements == null){
                    return;
                }
                for (DGAdPlacement placement : mPlacements) {
                    if (placement.getAdtype() == adapter.getAdType()) {
                        placement.onAdapterRemoved(adapter);
                    }
                }
            }
        }, 0);
    }

    /**
     * Asks every placement except the caller, matched by reference, and returns true at the first
     * one with a pending request for the name.
     */
    public boolean hasRequest(DGAdPlacement same, String placement) {
        if (mPlacements == null) {
            return false;
        }
        for (DGAdPlacement item : mPlacements) {
            if (item != same) {
                if (item.hasRequest(placement)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same check as hasRequest, matched on ad type and platform instead of name.
     */
    public boolean hasRequestAd(DGAdPlacement same, DGAdType type, DGAdPlatform platform) {
        if (mPlacements == null) {
            return false;
        }
        for (DGAdPlacement item : mPlacements) {
            if (item != same) {
                if (item.hasRequest(type, platform)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This and the following callbacks pass placement events to the app listener and are dropped
     * when none is set.
     */
    public void onPlacementRequest(DGAdPlacement placement) {
        if(mListener != null){
            mListener.onPlacementRequest(placement);
        }
    }

    public void onPlacementClick(DGAdPlacement placement, DGAdInfo info, Object target) {
        if(mListener != null){
            mListener.onPlacementClick(placement, info, target);
        }
    }

    public void onPlacementSDKRequest(DGAdPlacement placement, String platform) {
        if(mListener != null){
            mListener.onPlacementSDKRequest(placement, platform);
        }
    }

    public void onPlacementFilled(DGAdPlacement placement, DGAdInfo info) {
        if(mListener != null){
            mListener.onPlacementFilled(placement, info);
        }
    }

    public void onPlacementWillImpression(DGAdPlacement placement, DGAdInfo info, Object target) {
        if(mListener != null){
            mListener.onPlacementWillImpression(placement, info, target);
        }
    }

    public void onPlacementImpression(DGAdPlacement placement, DGAdInfo info, Object target) {
        if(mListener != null){
            mListener.onPlacementImpression(placement, info, target);
        }
    }

    public void onBannerDidRefresh(DGAdPlacement placement, DGAdInfo info) {
        if(mListener != null){
            mListener.onBannerDidRefresh(placement, info);
        }
    }

    public void onBannerDidFailToRefresh(DGAdPlacement placement, DGAdInfo info) {
        if(mListener != null){
            mListener.onBannerDidFailToRefresh(placement, info);
        }
    }

    public void onInterstitialDismissed(DGAdPlacement placement, DGAdInfo info) {
        if(mListener != null){
            mListener.onInterstitialDismissed(placement, info);
        }
    }

    public void onRewardedVideoPlayCompleted(DGAdPlacement placement, DGAdInfo info) {
        if(mListener != null){
            mListener.onRewardedVideoPlayCompleted(placement, info);
        }
    }

    public void onRewardedVideoDidFailToPlay(DGAdPlacement placement, DGAdInfo info) {
        if(mListener != null){
            mListener.onRewardedVideoDidFailToPlay(placement, info);
        }
    }

    public void onRewardedVideoDidDisappear(DGAdPlacement placement, DGAdInfo info) {
        if(mListener != null){
            mListener.onRewardedVideoDidDisappear(placement, info);
        }
    }

    /**
     * Offers the event to placements of the event's ad type in array order. The first placement
     * that returns an adapter takes the event, and later placements are not asked. It returns
     * false before launch or when no placement takes it.
     */
    public boolean onAdDidLoadEvent(DGAdEvent event) {
        if (mPlacements == null) {
            return false;
        }
        for (DGAdPlacement placement : mPlacements) {
            if (placement.getAdtype() == event.getAdType()) {
                DGAdAdapter adapter = placement.onAdDidLoadEvent(event);
                if (adapter != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Connected and in the foreground resumes placements; disconnected pauses them even in the
     * background. A reconnect while backgrounded leaves them paused until onResume.
     */
    public void onNetworkStatusDidChange(NetworkInfo info){
        if(info != null && info.isConnected()){
            if(!mEnterbackground){
                resume();
            }
        }else{
            pause();
        }
    }

    /**
     * Only one countdown exists at a time. When it fires, it clears its own reference before
     * pausing so a later onPause can start a new one.
     */
    private void startEnterBackgroundTimer() {
        if (mEnterbackgroundTimer == null) {
            mEnterbackgroundTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    mEnterbackgroundTimer = null;
                    pause();
                }
            }, EnterBackgroundDelay, false);
            mEnterbackgroundTimer.scheduleNow();
        }
    }

    /**
     * Invalidates the pending countdown and clears the reference so startEnterBackgroundTimer can
     * create a fresh one.
     */
    private void stopEnterBackgroundTimer() {
        if (mEnterbackgroundTimer != null) {
            mEnterbackgroundTimer.invalidate();
            mEnterbackgroundTimer = null;
        }
    }

    public static String getVersion() {
        return DGAdMediationManager.VERSION_STRING;
    }

    /**
     * A banner position stored before launch; it defaults to bottom with the Right anchor.
     */
    static class BannerPos {
        public boolean top = false;
        public DGAdAnchor anchor = DGAdAnchor.Right;
        public BannerPos(boolean top, DGAdAnchor anchor) {
            this.top = top;
            this.anchor = anchor;
        }
    }

    /**
     * Receives launch and placement events. onAdMediationDidLaunch is sent from launchEcpm; the
     * rest are forwarded one-to-one from placement callbacks.
     */
    public interface DGAdMediationManagerListener {
        void onAdMediationDidLaunch();

        void onPlacementRequest(DGAdPlacement placement);
        void onPlacementClick(DGAdPlacement placement, DGAdInfo info, Object target);
        void onPlacementSDKRequest(DGAdPlacement placement, String platform);
        void onPlacementFilled(DGAdPlacement placement, DGAdInfo info);
        void onPlacementWillImpression(DGAdPlacement placement, DGAdInfo info, Object target);
        void onPlacementImpression(DGAdPlacement placement, DGAdInfo info, Object target);

        void onBannerDidRefresh(DGAdPlacement placement, DGAdInfo info);
        void onBannerDidFailToRefresh(DGAdPlacement placement, DGAdInfo info);

        void onInterstitialDismissed(DGAdPlacement placement, DGAdInfo info);

        void onRewardedVideoPlayCompleted(DGAdPlacement placement, DGAdInfo info);
        void onRewardedVideoDidFailToPlay(DGAdPlacement placement, DGAdInfo info);
        void onRewardedVideoDidDisappear(DGAdPlacement placement, DGAdInfo info);
    }
}
