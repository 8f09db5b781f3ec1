package com.tinypiece.android.common.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cocos2d.melteno.template.NativeHelper;
import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.adapter.DGAdNativeAdapter;
import com.ixnotia.admediation.natives.DGAdNativeAd;
import com.ixnotia.admediation.natives.DGAdNativeImageHelper;
import com.ixnotia.admediation.placement.DGAdNativePlacement;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;
import com.lanvavo.diguogameshow.FGBannerShower;
import com.lanvavo.diguogameshow.MeltenoGameShow;
import com.lanvavo.diguogameshow.MeltenoGameShowDelegate;

/**
 * The game's way to the ads: each call goes through DGAdMediationManager, by placement name. A
 * null or empty placement means the configured placement of that ad type. It is the mediation's
 * listener and reports placement events, by the placement's ad type, to the ADSupportListener
 * on the game handler.
 */
public class ADSupport implements DGAdMediationManager.DGAdMediationManagerListener {
    private static ADSupport sInstance = null;

    private static final int EVENT_LOAD = 0;
    private static final int EVENT_SHOW = 1;
    private static final int EVENT_CLICK = 2;
    private static final int EVENT_DISMISS = 3;
    private static final int EVENT_COMPLETE = 4;
    private static final int EVENT_FAIL = 5;

    private final Activity mActivity;
    private Handler mGameHandler = null;
    private RelativeLayout mBannerContentLayout = null;
    private ADSupportListener mListener = null;

    private boolean mBannerWanted = false;
    private String mBannerPlacement = null;
    private boolean mBannerForce = false;
    private boolean mBannerPaused = false;

    private String mBbannerPlacement = null;
    private boolean mBbannerShown = false;
    private boolean mBbannerPaused = false;

    private String mNativePlacement = null;
    private boolean mNativeShown = false;
    private boolean mNativePaused = false;
    private RelativeLayout.LayoutParams mNativeParams = null;

    private String mVideoToken = null;

    private ADSupport(Activity activity) {
        mActivity = activity;
    }

    /**
     * Made for the first activity that asks; later calls get the same instance.
     */
    public static synchronized ADSupport getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new ADSupport(activity);
        }
        return sInstance;
    }

    private static DGAdMediationManager mediation() {
        return DGAdMediationManager.getInstance();
    }

    /**
     * The given placement, or else the first launched placement of that ad type in the config;
     * null before launch or when the config has none.
     */
    private static String placementOf(String placement, DGAdType type) {
        if (placement != null && !placement.isEmpty()) {
            return placement;
        }
        String[] keys = DGAdConfig.getInstance().getPlacements();
        if (keys != null) {
            for (String key : keys) {
                DGAdPlacement item = mediation().getPlacement(key);
                if (item != null && item.getAdtype() == type) {
                    return key;
                }
            }
        }
        return null;
    }

    public void setGameHandle(Handler handler) {
        mGameHandler = handler;
    }

    /**
     * The banner layout, where the cross-promotion banner shows. The placements place their views
     * in screen terms, so they go into the full-screen layout that holds it.
     */
    public void setBannerContentLayout(RelativeLayout layout) {
        mBannerContentLayout = layout;
        mediation().setContentView((View) layout.getParent());
        FGBannerShower.setAdParentLayout(layout);
    }

    public void setADSupportListener(ADSupportListener listener) {
        mListener = listener;
    }

    public void loadMeltenoGameShow(MeltenoGameShowDelegate delegate) {
        MeltenoGameShow.setMainActivity(mActivity);
        MeltenoGameShow.setDelegate(delegate);
    }

    public boolean hasMeltenoInterstitial() {
        return MeltenoGameShow.hasInterstitial();
    }

    public void showMeltenoInterstitial() {
        MeltenoGameShow.showInterstitial();
    }

    /**
     * Starts the mediation: config and device list load, then the placements launch. The package
     * name is left to the mediation, so a config URL set beforehand stays.
     */
    public void loadEcpm() {
        DGAdMediationManager manager = mediation();
        manager.setListener(this);
        manager.onCreate(mActivity, null);
        manager.launch();
    }

    //<editor-fold desc="Lifecycle">
    public void onStart() {
        mediation().onStart(mActivity);
    }

    public void onRestart() {
        mediation().onRestart(mActivity);
    }

    public void onResume() {
        mediation().onResume(mActivity);
        setSuspend(false);
    }

    public void onPause() {
        mediation().onPause(mActivity);
    }

    public void onStop() {
        mediation().onStop(mActivity);
    }

    public void onDestroy() {
        mediation().onDestroy(mActivity);
    }

    public boolean onBackPressed() {
        return mediation().onBackPressed(mActivity);
    }

    // No ad network in this build reads the new intent.
    public void onNewIntent(Intent intent) {
    }

    // No ad network in this build waits for an activity result.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * While suspended (the app is paused) the banner does not refresh.
     */
    public void setSuspend(boolean suspend) {
        String name = placementOf(mBannerPlacement, DGAdType.Banner);
        if (name == null || !mBannerWanted || mBannerPaused) {
            return;
        }
        if (suspend) {
            mediation().pauseRefreshTimer(name);
        } else {
            mediation().resumeRefreshTimer(name);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Banner">
    /**
     * Shows the banner at the bottom of the screen; a banner asked for before launch shows
     * at launch. h (the house banner time), isFirstBBanner and time_gap are layout hints this
     * build's banner placements take no setting for. Answers the banner layout's height in pixels.
     */
    public float showBanner(float h, boolean isFirstBBanner, boolean force, int time_gap, String placement, String subPlacement) {
        mBannerWanted = true;
        mBannerPlacement = placement;
        mBannerForce = force;
        if (!mBannerPaused) {
            showBannerNow();
        }
        if (mBannerContentLayout == null || mBannerContentLayout.getLayoutParams() == null) {
            return 0;
        }
        return mBannerContentLayout.getLayoutParams().height;
    }

    private void showBannerNow() {
        String name = placementOf(mBannerPlacement, DGAdType.Banner);
        if (name != null) {
            mediation().showBanner(name, false, mBannerForce);
        }
    }

    public void pauseADBanner() {
        mBannerPaused = true;
        String name = placementOf(mBannerPlacement, DGAdType.Banner);
        if (mBannerWanted && name != null) {
            mediation().hidePlacement(name);
        }
    }

    public void resumeADBanner() {
        if (mBannerPaused) {
            mBannerPaused = false;
            if (mBannerWanted) {
                mBannerForce = false;
                showBannerNow();
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Bbanner">
    public boolean hasBbanner(String placement) {
        String name = placementOf(placement, DGAdType.Bbanner);
        return name != null && mediation().hasCached(name);
    }

    /**
     * Shows the bbanner framed by r (pixels), reporting its events with token.
     */
    public void showBbanner(String token, String placement, Rect r, boolean isFirst) {
        String name = placementOf(placement, DGAdType.Bbanner);
        if (name == null) {
            return;
        }
        setToken(name, token);
        mBbannerPlacement = name;
        mBbannerShown = true;
        mediation().showBbanner(name, r, isFirst);
    }

    /**
     * Hides the bbanner named by token, or else the last one shown; destroy drops its ad and
     * tokens.
     */
    public void hideBbanner(String token, boolean destroy) {
        String name = (token != null && mediation().getPlacement(token) != null) ? token : mBbannerPlacement;
        if (name == null) {
            return;
        }
        if (name.equals(mBbannerPlacement)) {
            mBbannerShown = false;
        }
        mediation().hideBbanner(name, destroy);
    }

    /**
     * The game's resume: shows the bbanner's present ad again, pushing token when given.
     */
    public void resumeBbanner(String placement, String token) {
        String name = placementOf(placement, DGAdType.Bbanner);
        if (name == null) {
            return;
        }
        mBbannerPlacement = name;
        mBbannerShown = true;
        mBbannerPaused = false;
        mediation().resumeBbanner(name, token);
    }

    public void pauseBbanner() {
        if (mBbannerShown && !mBbannerPaused) {
            mBbannerPaused = true;
            mediation().hideBbanner(mBbannerPlacement, false);
        }
    }

    public void resumeBbanner() {
        if (mBbannerPaused) {
            mBbannerPaused = false;
            if (mBbannerShown) {
                mediation().resumeBbanner(mBbannerPlacement);
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Interstitial and rewarded video">
    public boolean isGameInterstitialAdReady(String placement) {
        String name = placementOf(placement, DGAdType.Interstitial);
        return name != null && mediation().hasCached(name);
    }

    /**
     * Shows a cached interstitial, reported with evt as its token. Banner, bbanner and native ad
     * are paused while it shows; the listener's dismiss resumes them.
     */
    public boolean showGameInterstitialAd(String placement, String evt) {
        String name = placementOf(placement, DGAdType.Interstitial);
        if (name == null || !mediation().hasCached(name)) {
            return false;
        }
        setToken(name, evt);
        pauseAds();
        mediation().showPlacement(name);
        return true;
    }

    private void pauseAds() {
        pauseADBanner();
        pauseBbanner();
        pauseNativeAd();
    }

    /**
     * A null or empty token keeps the placement's present one.
     */
    private static void setToken(String name, String token) {
        if (token != null && !token.isEmpty()) {
            mediation().setToken(name, token);
        }
    }

    public boolean isGameRewardedInterstitialAdReady() {
        return isGameInterstitialAdReady(null);
    }

    public boolean showRewardedGameInterstitialAd() {
        return showGameInterstitialAd(null, null);
    }

    /**
     * platforms is a mask of DGAdPlatform values; only an ad of those platforms counts.
     */
    public boolean hasAdWithPlatforms(String placement, long platforms) {
        String name = placementOf(placement, DGAdType.Interstitial);
        return name != null && mediation().hasCacheByPlatforms(name, platforms);
    }

    public boolean showAdWithPlatforms(String placement, String evt, long platforms) {
        String name = placementOf(placement, DGAdType.Interstitial);
        if (name == null || !mediation().hasCacheByPlatforms(name, platforms)) {
            return false;
        }
        setToken(name, evt);
        if (mediation().getPlacement(name).getAdtype() == DGAdType.Interstitial) {
            pauseAds();
        }
        mediation().showPlacementByPlatforms(name, platforms);
        return true;
    }

    public boolean isRewardVideoReady() {
        String name = placementOf(null, DGAdType.RewardedVideo);
        return name != null && mediation().hasCached(name);
    }

    public void showRewardVideo() {
        String name = placementOf(null, DGAdType.RewardedVideo);
        if (name != null) {
            mediation().showPlacement(name);
        }
    }

    /**
     * The token the rewarded video's events carry; one set before launch is applied at launch.
     */
    public void setRewardedVideoToken(String token) {
        mVideoToken = token;
        String name = placementOf(null, DGAdType.RewardedVideo);
        if (name != null) {
            mediation().setToken(name, token);
        }
    }

    // No Tapjoy adapter exists in this build: the mediation answers that none is cached.
    public boolean hasTapjoyRewards() {
        String name = placementOf(null, DGAdType.RewardedVideo);
        return name != null && mediation().hasCacheByPlatforms(name, DGAdPlatform.Tapjoy.getValue());
    }

    public void showTapjoyRewards() {
        if (hasTapjoyRewards()) {
            mediation().showPlacementByPlatforms(placementOf(null, DGAdType.RewardedVideo), DGAdPlatform.Tapjoy.getValue());
        }
    }
    //</editor-fold>

    //<editor-fold desc="Native">
    public boolean hasNativeAd() {
        String name = placementOf(null, DGAdType.Native);
        return name != null && mediation().hasCached(name);
    }

    // No AdMob adapter exists in this build: the mediation answers that none is cached.
    public boolean hasAdmobNativeAd() {
        String name = placementOf(null, DGAdType.Native);
        return name != null && mediation().hasCacheByPlatforms(name, DGAdPlatform.Adsense.getValue());
    }

    /**
     * The native ad's frame in pixels of the ad layout, used from the next show on; with apply,
     * also moved now if the native placement exists.
     */
    public void setNativeAdRect(float x, float y, float w, float h, boolean apply) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) w, (int) h);
        params.leftMargin = (int) x;
        params.topMargin = (int) y;
        mNativeParams = params;
        String name = placementOf(mNativePlacement, DGAdType.Native);
        if (apply && name != null) {
            mediation().setNativeLayoutParams(name, params);
        }
    }

    public void showNativeAd(String placement, String token) {
        String name = placementOf(placement, DGAdType.Native);
        if (name == null) {
            return;
        }
        setToken(name, token);
        if (mNativeParams != null) {
            mediation().setNativeLayoutParams(name, mNativeParams);
        }
        mNativePlacement = name;
        mNativeShown = true;
        mNativePaused = false;
        mediation().showPlacement(name);
    }

    /**
     * The native container is placed by margins alone, so keepSpace changes nothing here.
     */
    public void hideNativeAd(boolean keepSpace) {
        if (mNativePlacement != null) {
            mNativeShown = false;
            mNativePaused = false;
            mediation().hidePlacement(mNativePlacement);
        }
    }

    public void pauseNativeAd() {
        if (mNativeShown && !mNativePaused) {
            mNativePaused = true;
            mediation().hidePlacement(mNativePlacement);
        }
    }

    public void resumeNativeAd() {
        if (mNativePaused) {
            resumeNativeAd(mNativePlacement);
        }
    }

    /**
     * Shows the native ad again, keeping its present ad (a forced show pops only when it has
     * none).
     */
    public void resumeNativeAd(String placement) {
        mNativePaused = false;
        if (mNativeShown) {
            mediation().showPlacement(placementOf(placement, DGAdType.Native), true);
        }
    }

    /**
     * Animates the native ad container in over duration milliseconds.
     */
    public void doPresentAnimation(NativeHelper.NativeAnimation animation, long duration) {
        DGAdPlacement placement = mediation().getPlacement(placementOf(mNativePlacement, DGAdType.Native));
        if (!(placement instanceof DGAdNativePlacement) || animation == null) {
            return;
        }
        View view = ((DGAdNativePlacement) placement).getContentLayout();
        view.animate().cancel();
        switch (animation) {
            case FadeIn:
                view.setAlpha(0f);
                view.animate().alpha(1f).setDuration(duration).start();
                break;
            case MoveUp:
                view.setTranslationY(view.getResources().getDisplayMetrics().heightPixels);
                view.animate().translationY(0f).setDuration(duration).start();
                break;
            case ZoomIn:
                view.setScaleX(0f);
                view.setScaleY(0f);
                view.animate().scaleX(1f).scaleY(1f).setDuration(duration).start();
                break;
            default:
                break;
        }
    }

    public boolean hasNativeAdX() {
        return hasNativeAd();
    }

    /**
     * Shows a cached native ad in a dialog under the given icon (an image URL) and title, drawn
     * with layout index. The listener hears onPauseDialogDidShow, then onPauseDialogDidClose when
     * it is closed (at once when no ad is cached).
     */
    public void showNativeAdX(String icon, String title, int index) {
        String name = placementOf(null, DGAdType.Native);
        final DGAdNativeAdapter adapter = (name != null) ? mediation().getNativeAd(name) : null;
        final DGAdNativeAd nativeAd = (adapter != null) ? adapter.getNativeAd() : null;
        if (nativeAd == null) {
            if (adapter != null) {
                DGAdNativePlacement.destroyNativeAd(adapter);
            }
            notifyListener(null, EVENT_DISMISS, null);
            return;
        }
        Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(mActivity);
        box.setOrientation(LinearLayout.VERTICAL);
        LinearLayout head = new LinearLayout(mActivity);
        ImageView iconView = new ImageView(mActivity);
        head.addView(iconView);
        TextView titleView = new TextView(mActivity);
        titleView.setText(title);
        head.addView(titleView);
        box.addView(head);
        if (icon != null && !icon.isEmpty()) {
            DGAdNativeImageHelper.loadImageView(icon, iconView);
        }
        nativeAd.setLayoutIndex(index);
        View adView = nativeAd.createAdView(mActivity, box);
        nativeAd.prepare(adView);
        nativeAd.renderAdView(adView);
        box.addView(adView);
        dialog.setContentView(box);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                DGAdNativePlacement.destroyNativeAd(adapter);
                notifyListener(null, EVENT_DISMISS, null);
            }
        });
        dialog.show();
        notifyListener(null, EVENT_SHOW, null);
    }

    // Nothing in this build opens an exit dialog to pause.
    public void pauseExitDialog() {
    }

    // Nothing in this build opens an exit dialog to resume.
    public void resumeExitDialog() {
    }
    //</editor-fold>

    //<editor-fold desc="DGAdMediationManagerListener">
    /**
     * Applies what the game asked for before launch: the video token and the banner.
     */
    @Override
    public void onAdMediationDidLaunch() {
        if (mVideoToken != null) {
            setRewardedVideoToken(mVideoToken);
        }
        if (mBannerWanted && !mBannerPaused) {
            showBannerNow();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdMediationDidLaunch();
                }
            }
        });
    }

    @Override
    public void onPlacementRequest(DGAdPlacement placement) {
    }

    @Override
    public void onPlacementSDKRequest(DGAdPlacement placement, String platform) {
    }

    @Override
    public void onPlacementFilled(DGAdPlacement placement, DGAdInfo info) {
        notifyListener(placement, EVENT_LOAD, info);
    }

    @Override
    public void onPlacementWillImpression(DGAdPlacement placement, DGAdInfo info, Object target) {
    }

    @Override
    public void onPlacementImpression(DGAdPlacement placement, DGAdInfo info, Object target) {
        notifyListener(placement, EVENT_SHOW, info);
    }

    @Override
    public void onPlacementClick(DGAdPlacement placement, DGAdInfo info, Object target) {
        notifyListener(placement, EVENT_CLICK, info);
    }

    @Override
    public void onBannerDidRefresh(DGAdPlacement placement, DGAdInfo info) {
    }

    @Override
    public void onBannerDidFailToRefresh(DGAdPlacement placement, DGAdInfo info) {
    }

    @Override
    public void onInterstitialDismissed(DGAdPlacement placement, DGAdInfo info) {
        notifyListener(placement, EVENT_DISMISS, info);
    }

    @Override
    public void onRewardedVideoPlayCompleted(DGAdPlacement placement, DGAdInfo info) {
        notifyListener(placement, EVENT_COMPLETE, info);
    }

    @Override
    public void onRewardedVideoDidFailToPlay(DGAdPlacement placement, DGAdInfo info) {
        notifyListener(placement, EVENT_FAIL, info);
    }

    @Override
    public void onRewardedVideoDidDisappear(DGAdPlacement placement, DGAdInfo info) {
        notifyListener(placement, EVENT_DISMISS, info);
    }
    //</editor-fold>

    private void post(Runnable runnable) {
        if (mGameHandler != null) {
            mGameHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Reports a placement event (or, with no placement, the native X dialog's show and dismiss)
     * on the game handler. The AdInfo carries the placement's current token and the platform
     * value of the ad's network.
     */
    private void notifyListener(DGAdPlacement placement, final int event, DGAdInfo info) {
        final DGAdType type = (placement != null) ? placement.getAdtype() : DGAdType.Unknown;
        String token = (placement != null) ? mediation().getToken(placement.getPlacement()) : null;
        String platformId = (info != null) ? info.getPlatformId() : null;
        int platform = (platformId != null) ? (int) DGAdConfig.getAdPlatform(platformId).getValue() : 0;
        final AdInfo ad = new AdInfo(token, platform);
        post(new Runnable() {
            @Override
            public void run() {
                ADSupportListener l = mListener;
                if (l != null) {
                    dispatch(l, type, event, ad);
                }
            }
        });
    }

    private static void dispatch(ADSupportListener l, DGAdType type, int event, AdInfo ad) {
        switch (type) {
            case Banner:
            case Hbanner:
                if (event == EVENT_LOAD) l.onBannerDidLoad(ad);
                else if (event == EVENT_SHOW) l.onBannerDidShow(ad);
                else if (event == EVENT_CLICK) l.onBannerDidClick(ad);
                break;
            case Bbanner:
                if (event == EVENT_LOAD) l.onBbannerDidLoad(ad);
                else if (event == EVENT_SHOW) l.onBbannerDidShow(ad);
                else if (event == EVENT_CLICK) l.onBbannerDidClick(ad);
                break;
            case Interstitial:
                if (event == EVENT_LOAD) l.onInterstitialDidLoad(ad);
                else if (event == EVENT_SHOW) l.onInterstitialDidShow(ad);
                else if (event == EVENT_CLICK) l.onInterstitialDidClick(ad);
                else if (event == EVENT_DISMISS) l.onInterstitialDidDismiss(ad);
                break;
            case RewardedVideo:
                if (event == EVENT_LOAD) l.onVideoDidLoad(ad);
                else if (event == EVENT_SHOW) l.onVideoDidShow(ad);
                else if (event == EVENT_CLICK) l.onVideoDidClick(ad);
                else if (event == EVENT_COMPLETE) l.onVideoDidComplete(ad);
                else if (event == EVENT_FAIL) l.onVideoDidFailToPlay(ad);
                else if (event == EVENT_DISMISS) l.onVideoDidClose(ad);
                break;
            case Native:
                if (event == EVENT_LOAD) l.onNativeDidLoad(ad);
                else if (event == EVENT_SHOW) l.onNativeDidShow(ad);
                else if (event == EVENT_CLICK) l.onNativeDidClick(ad);
                break;
            default:
                // the native X dialog
                if (event == EVENT_SHOW) l.onPauseDialogDidShow();
                else if (event == EVENT_DISMISS) l.onPauseDialogDidClose();
                break;
        }
    }
}
