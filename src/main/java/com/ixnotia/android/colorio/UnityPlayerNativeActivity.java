/*
 * Hosts the game on a Cocos2d-x activity and routes its ad, share, download and purchase requests
 * to native SDKs, mostly through the ADSupport singleton. On create it lays a full-screen
 * RelativeLayout over the content view with a fixed-size banner container inside, registers itself
 * and two anonymous listeners with the ad and promotion libraries, starts the one-time eCPM load
 * and asks for a first banner. Most lifecycle callbacks are forwarded to ADSupport and the other
 * SDKs. SDK events come back through mADSupportListener and dgGameDelegate and reach the game
 * through UnityMessenger; the delegate moves each call onto the UI thread first. Flags such as
 * willShowRewardInterstitial and mWillPausingAllAdsOnNativeShow are set by game calls and consumed
 * by later ad events.
 */
package com.ixnotia.android.colorio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.cocos2d.melteno.template.DDJni;
import com.cocos2d.melteno.template.GameBaseHandlerInterface;
import com.cocos2d.melteno.template.NativeHelper;
import com.cocos2d.melteno.template.PubShareService;
import com.cocos2d.melteno.template.SHNotification;
import com.cocos2d.melteno.template.SHUtil;
import com.cocos2d.melteno.template.UnityFB;
import com.cocos2d.melteno.template.UnityShare;
import com.cocos2d.melteno.template.UnityShareCallback;
import com.cocos2d.melteno.template.Utils;
import com.lanvavo.diguogameshow.AppConfig;
import com.lanvavo.diguogameshow.MeltenoGameShow;
import com.lanvavo.diguogameshow.MeltenoGameShowDelegate;
import com.lanvavo.diguogameshow.MeltenoSta;
import com.lanvavo.diguogameshow.MeltenoStaListener;
import com.lanvavo.diguogameshow.FGAppBannerItem;
import com.lanvavo.diguogameshow.FGHelper;
import com.lanvavo.diguogameshow.FGHelperDelegate;
import com.melteno.billing.UnityIap;
import com.melteno.support.DGApkManager;
import com.melteno.support.DGDownloadInfo;
import com.engin.UnityMessenger;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGMobrain;
import com.ixnotia.android.SplashAdActivity;
import com.ixnotia.android.Sta;
import com.hy.game.kxfktt.R;
import com.tinypiece.android.common.support.ADSupport;
import com.tinypiece.android.common.support.ADSupportListener;
import com.tinypiece.android.common.support.AdInfo;
import com.tinypiece.android.common.support.UISupport;
import com.unity.melteno.UnityDownloader;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class UnityPlayerNativeActivity extends Cocos2dxActivity
		implements GameBaseHandlerInterface, MeltenoStaListener, FGHelperDelegate, DGApkManager.Listener {
	private static final boolean EVENT_LOAD_BANNER=false;
	private static final boolean EVENT_LOAD_INTERSTITIAL=false;
	private static final boolean EVENT_LOAD_REWAREDVIDEO=false;
	private static final boolean EVENT_LOAD_BBANNER=false;
	private static final boolean EVENT_LOAD_NATIVE=false;
	private static final boolean AD_VIDEO_LOADING_OFF=false;
	/**
	 * Bound to the main looper, so runnables posted through loadHandlerPostMethod run on the UI
	 * thread; the same handler is given to ADSupport as its game handle.
	 */
	public Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * One-shot request set by setWillPausingAllAdsOnNativeShow. The next showNativeAD call that
	 * reaches ADSupport resets it to false and also pauses the stickee, so it affects a single
	 * native show.
	 */
	protected boolean mWillPausingAllAdsOnNativeShow = false;
    /**
     * Set by the game before a rewarded interstitial. Whichever interstitial dismiss path runs
     * first, ADSupport's or the game-show delegate's, clears it and sends videoDismiss(2). A
     * rewarded video close clears it without that message.
     */
    protected boolean willShowRewardInterstitial = false; 
	/**
	 * Holds the last token passed to setRewardVideoToken; the same token is also handed to
	 * ADSupport.
	 */
	protected String mVideoToken = null;
	/**
	 * Guard that lets loadEcpm reach ADSupport only once per activity instance; the first call
	 * sets it and later calls return at once.
	 */
	private boolean mInitedSdk = false;
	/**
	 * Placement of the most recently shown bbanner. It is cleared when a bbanner is hidden with
	 * destroy set, and a no-ad purchase uses it to destroy the current bbanner.
	 */
	private String mBbannerPlacement=null;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Created lazily by getBannerADLayout and reused afterwards, so every caller gets the same
	 * container.
	 */
	private RelativeLayout mADContentLayout = null;
    @Override
    protected void onCreate(Bundle savedInstanceState){
    	// The window feature and cutout mode are set before super.onCreate, which builds the
    	// game's content view; requestWindowFeature fails once content has been set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);

    	SHUtil.enableDisplayCutout(this, true);

    	super.setEnableVirtualButton(false);

        super.onCreate(savedInstanceState);

        // A second instance that is not the task root closes here with no SDK, ad or listener
        // setup, and leaves the task root's to it at destroy.
        if(!this.isTaskRoot()){
            finish();
            return;
        }
        // Runs only after the duplicate check, so static helpers keep a reference to the task-root
        // activity alone.
        Utils.setActivity(this);

		MeltenoSta.setListener(this);

		// super.onCreate has already put the game view into android.R.id.content. The new
		// RelativeLayout is added after it, so the ad layer and its banner container draw on top
		// of the game.
		ViewGroup content = (ViewGroup)findViewById(android.R.id.content);
		UISupport.getInstance().setMainView(content);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout rootLayout = new RelativeLayout(this);
		rootLayout.setLayoutParams(params);
		content.addView(rootLayout);
		RelativeLayout adBannerLayout = getBannerADLayout();
		rootLayout.addView(adBannerLayout);
		PubShareService.getInstance().setGameHandler(this);
		UnityFB.getInstance().onCreate();

		SHNotification.createNotificationDefaultChannel(this);

		ADSupport.getInstance(this).setGameHandle(mHandler);

		ADSupport.getInstance(this).setBannerContentLayout(adBannerLayout);

		ADSupport.getInstance(this).setADSupportListener(mADSupportListener);

		// The game-show delegate is registered through ADSupport before MeltenoGameShow.start, so
		// events raised during start can reach it.
		ADSupport.getInstance(this).loadMeltenoGameShow(dgGameDelegate);

		FGHelper.setDelegate(this);

		MeltenoGameShow.start();

		MeltenoGameShow.cacheAppConfig();

		// initSdk is empty here; loadEcpm performs the guarded one-time eCPM load.
		initSdk();
		loadEcpm();
		SplashAdActivity.checkSta();

		// Requests the first horizontal banner once setup is done, with no forcing and a zero time
		// gap.
		showAD(false,false,0);

		// The share callback is a static field, so results from UnityShare go to the game through
		// UnityMessenger however the share was started.
		UnityShare.sUnityShareCallback = new UnityShareCallback() {
			@Override
			public void onUnityShareResult(boolean success) {
				UnityMessenger.onUnityShareResult(success);
			}
		};

		// The downloader gets this activity class and the app icon. DGApkManager reports download
		// progress, completion and failure back through the onDownload methods below.
		UnityDownloader.init(this, UnityPlayerNativeActivity.class, R.mipmap.app_icon);
		DGApkManager.getInstance(this).setListener(this);
    }

	/**
	 * Builds the banner container once at 320 by 50 dp, converted to pixels with the display
	 * density. At density 2.0 that is 640 by 100 px, and the float results are truncated by the
	 * int cast.
	 */
	private RelativeLayout getBannerADLayout(){
		if(mADContentLayout == null){
			mADContentLayout = new RelativeLayout(this);
			int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, this.getResources().getDisplayMetrics());
			int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, this.getResources().getDisplayMetrics());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,h);

			mADContentLayout.setLayoutParams(params);
		}
		return mADContentLayout;
	}

	public void hideSystemUI() {
		UISupport.getInstance().hideSystemUI();
	}
	@Override
	public void loadHandlerPostMethod(Runnable r){
		mHandler.post(r);
	}
	@Override
	public float showAD(boolean isFirstBBanner,boolean force, int time_gap){

		return showBanner(AppConfig.getHBannerShowTime(), isFirstBBanner, force, time_gap, null, null);
	}

	@Override
	public float showBanner(float h,boolean isFirstBBanner,boolean force, int time_gap, String placement, String subPlacement){
		return ADSupport.getInstance(this).showBanner(h, isFirstBBanner, force, time_gap, placement, subPlacement);
	}
	@Override
	public void loadAD(){
	}

	@Override
	public void pauseADBanner(){
		ADSupport.getInstance(this).pauseADBanner();
	}
	@Override
	public void resumeADBanner(){
		ADSupport.getInstance(this).resumeADBanner();
	}
	@Override
	protected void onStart(){
		super.onStart();
		hideSystemUI();
		ADSupport.getInstance(this).onStart();
	}

	@Override
	protected void onNewIntent(Intent intent){
		this.setIntent(intent);
		ADSupport.getInstance(this).onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		// A duplicate that onCreate closed tears down nothing. Otherwise ADSupport is torn down
		// before the base class, and the process call comes last.
		if(!this.isTaskRoot()){
			super.onDestroy();
			return;
		}
		ADSupport.getInstance(this).onDestroy();
		super.onDestroy();
		// Ends the whole process after the task-root activity is destroyed, so nothing survives
		// into a later launch.
		Cocos2dxHelper.terminateProcess();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Utils.setAppPaused(true);
		ADSupport.getInstance(this).onPause();
		ADSupport.getInstance(this).setSuspend(true);

		MeltenoGameShow.onPause();
		UnityIap.getInstance().onPause();
		SHNotification.switchNotification(true);
		DGMobrain.getInstance().cacheSplashAd(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.setAppPaused(false);
		hideSystemUI();

		ADSupport.getInstance(this).onResume();

		MeltenoGameShow.onResume();

		UnityIap.getInstance().onResume();
		SHNotification.switchNotification(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ADSupport.getInstance(this).onStop();

	}

	@Override
	public void onLowMemory() {
	    super.onLowMemory();    
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}
	@Override
	public void onBackPressed(){
		ADSupport.getInstance(this).onBackPressed();
		UnityMessenger.onBackPressed();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
    }

	@Override
	public void onRestart() {
		super.onRestart();
		ADSupport.getInstance(this).onRestart();
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // System UI is hidden again each time the window regains focus.
        if (hasFocus) {
        	hideSystemUI();
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UnityFB.getInstance().onActivityResult(requestCode, resultCode, data);
	    super.onActivityResult(requestCode, resultCode, data);
	    ADSupport.getInstance(this).onActivityResult(requestCode, resultCode, data);
	}
			
	/**
	 * Bridges ADSupport events to the game. Load callbacks do nothing; show and click callbacks
	 * pass the ad's token and platform to UnityMessenger, and interstitial and rewarded shows are
	 * also recorded through Sta.
	 */
	private ADSupportListener mADSupportListener = new ADSupportListener(){
		@Override
		public void onBannerDidLoad(final AdInfo ad){
		}
		@Override
		public void onBannerDidShow(final AdInfo ad){
			UnityMessenger.onBannerShown(ad.token, ad.platform);
		}
		@Override
		public void onBannerDidClick(final AdInfo ad){
			UnityMessenger.onBannerClicked(ad.token, ad.platform);
		}
		@Override
		public void onBbannerDidLoad(final AdInfo ad){
		}
		@Override
		public void onBbannerDidShow(final AdInfo ad){
			UnityMessenger.onBbannerShown(ad.token, ad.platform);
		}
		@Override
		public void onBbannerDidClick(final AdInfo ad){
			UnityMessenger.onBbannerClicked(ad.token, ad.platform);
		}
		@Override
		public void onInterstitialDidLoad(final AdInfo ad){
		}
		@Override
		public void onInterstitialDidShow(final AdInfo ad){
			UnityMessenger.onInterstitialShown(ad.token, ad.platform);
			Sta.onInterstitialAdShow(ad);
		}
		@Override
		public void onInterstitialDidClick(final AdInfo ad){
			resumeADBanner();
			resumeNativeAD();
			resumeBbanner();
			hideSystemUI();
			UnityMessenger.onInterstitialClicked(ad.token, ad.platform);
		}
		@Override
		public void onInterstitialDidDismiss(final AdInfo ad){
			resumeADBanner();
			resumeNativeAD();
			resumeBbanner();
			hideSystemUI();
			UnityMessenger.onInterstitialDismissed(ad.token, ad.platform);
			if(willShowRewardInterstitial){
				setWillShowRewardInterstitial(false);
				UnityMessenger.videoDismiss(2);
			}
		}
		@Override
		public void onVideoDidLoad(final AdInfo ad){
		}
		
		// Tracks whether the current rewarded video finished: reset on show, set on complete, and
		// read then reset on close. Show, complete, close sends videoDismiss(1); show then close
		// without completion sends videoDismiss(0).
		private boolean mRewardedCompletedSuccess=false;
		@Override
		public void onVideoDidShow(final AdInfo ad){
			mRewardedCompletedSuccess=false;
			DDJni.hideLoadingIndicator();
			UnityMessenger.onRewardedVideoShown(ad.token, ad.platform);
			Sta.onRewardedVideoAdShow(ad);
		}
		@Override
		public void onVideoDidClick(final AdInfo ad){
			UnityMessenger.onRewardedVideoClicked(ad.token, ad.platform);
		}
		
		@Override
		public void onVideoDidClose(final AdInfo ad){
			hideSystemUI();
			DDJni.hideLoadingIndicator();
			setWillShowRewardInterstitial(false);
			UnityMessenger.onRewardedVideoDismissed(ad.token, ad.platform);
			if(mRewardedCompletedSuccess){
				UnityMessenger.videoDismiss(1);

			}
			else{
				UnityMessenger.videoDismiss(0);	
			}
			
			mRewardedCompletedSuccess=false;

		}
		
		@Override
		public void onVideoDidComplete(final AdInfo ad){
			mRewardedCompletedSuccess=true;
			UnityMessenger.onRewardedVideoCompleted(ad.token, ad.platform);
		}
		@Override
		public void onVideoDidFailToPlay(final AdInfo ad){
			mRewardedCompletedSuccess=false;
			DDJni.hideLoadingIndicator();
			onVideoDidClose(ad);
		}
		@Override
		public void onNativeDidLoad(final AdInfo ad){
		}
		@Override
		public void onNativeDidShow(final AdInfo ad){
			UnityMessenger.onNativeAdShown(ad.token, ad.platform);
		}
		@Override
		public void onNativeDidClick(final AdInfo ad){
			UnityMessenger.onNativeAdClicked(ad.token, ad.platform);
		}
		@Override 
		public void onExitDialogDidCancel() {
			resumeADBanner();
			resumeNativeAD();
			resumeBbanner();
			resumeMCAdStickee();
		}
		@Override
		public void onPauseDialogDidShow(){
			pauseADBanner();
			pauseNativeAD();
			pauseBbanner();
			pauseMCAdStickee();
			pauseExitDialog();

		}
		@Override
		public void onPauseDialogDidClose(){
			resumeADBanner();
			resumeNativeAD();
			resumeBbanner();
			resumeMCAdStickee();
			resumeExitDialog();
			UnityMessenger.onNativeXDismissed("");
		}
		@Override
		public void onAdMediationDidLaunch(){
		}
		@Override
        public void tapjoyContentIsReady(){
        	UnityMessenger.tapjoyContentIsReady();
        }
        @Override
        public void addTapjoyCurrency(int amount){
        	UnityMessenger.addTapjoyCurrency(amount);
        }
    };
    
    @Override
    public boolean isAndroid(){
		return true;
    }

    @Override
    public boolean isAmazon(){
		return false;
    }

    @Override
    public void setWillShowRewardInterstitial(boolean flag) {
        willShowRewardInterstitial = flag;
    }

	@Override
	public boolean showGameInterstitialAd(String placement, String evt){
        return ADSupport.getInstance(this).showGameInterstitialAd(placement, evt);
    }

    @Override
    public boolean isGameInterstitialAdReady(String placement){
        return ADSupport.getInstance(this).isGameInterstitialAdReady(placement);
    }

	@Override
	public boolean showAdWithPlatforms(String placement, String evt, long platforms){
        return ADSupport.getInstance(this).showAdWithPlatforms(placement, evt, platforms);
	}

	@Override
	public boolean hasAdWithPlatforms(String placement, long platforms){
		return ADSupport.getInstance(this).hasAdWithPlatforms(placement, platforms);
	}

    @Override
    public boolean showGameRewardedInterstitialAd(){
        return ADSupport.getInstance(this).showRewardedGameInterstitialAd();
    }

    @Override
    public boolean isGameRewardedInterstitialAdReady(){
        return ADSupport.getInstance(this).isGameRewardedInterstitialAdReady();
    }
	
    @Override
	public boolean isRewardVideoReady(){
		if(ADSupport.getInstance(this).isRewardVideoReady()){
			return true;
		}
		return false;
	}
	
	@Override
	public void showRewardVideo(){
		if(ADSupport.getInstance(this).isRewardVideoReady()){
			DDJni.showLoadingAdsIndicator();
			ADSupport.getInstance(this).showRewardVideo();
		}
	}
	@Override
	public void setRewardVideoToken(String token){
		mVideoToken = token;
		ADSupport.getInstance(this).setRewardedVideoToken(token);
	}
	
	@Override
	public void setWillPausingAllAdsOnNativeShow(){
		mWillPausingAllAdsOnNativeShow = true;
	}
	
	@Override
	public boolean hasNativeAd(){
		return ADSupport.getInstance(this).hasNativeAd();
	}
	@Override
	public boolean hasAdMobNativeAd(){
		return ADSupport.getInstance(this).hasAdmobNativeAd();
	}
	@Override
	public void setNativeAdRect(float x, float y, float w, float h){
		ADSupport.getInstance(this).setNativeAdRect(x, y, w, h, true);

	}
	@Override
	public void showNativeAD(String token,String placement) {
		if((token==null||token.isEmpty())&&(placement==null||placement.isEmpty())){
			resumeNativeAD(placement);
			return;
		}
		
		ADSupport.getInstance(this).showNativeAd(placement, token);
		// A native show pauses the banner and bbanner; hideNativeAD resumes them.
		pauseADBanner();
		pauseBbanner();
		if(mWillPausingAllAdsOnNativeShow){
			mWillPausingAllAdsOnNativeShow = false;
			pauseMCAdStickee();
		}
	}
	
	@Override
	public void showNativeAD(String token,float x, float y, float w, float h,String placement) {
		// The rect is set before the show so ADSupport places the ad there, and the native ad is
		// shown with an empty token.
		ADSupport.getInstance(this).setNativeAdRect(x, y, w, h, true);
		ADSupport.getInstance(this).showNativeAd(placement, "");
		pauseADBanner();
		pauseBbanner();
		if(mWillPausingAllAdsOnNativeShow){
			mWillPausingAllAdsOnNativeShow = false;
			pauseMCAdStickee();
		}
	}

	@Override
	public void hideNativeAD(boolean keepSpace) {
		ADSupport.getInstance(this).hideNativeAd(keepSpace);
		resumeADBanner();
		resumeBbanner();
		resumeMCAdStickee();

	}
	@Override
	public void doPresentAnimation(NativeHelper.NativeAnimation animation, long duration){
		ADSupport.getInstance(this).doPresentAnimation(animation, duration);
	}
	@Override
	public void pauseNativeAD() {
		ADSupport.getInstance(this).pauseNativeAd();

	}
	
	public void resumeNativeAD() {
		ADSupport.getInstance(this).resumeNativeAd();

	}

	@Override
	public void resumeNativeAD(String placement) {
		ADSupport.getInstance(this).resumeNativeAd(placement);
	}

    public void pauseExitDialog() {
        ADSupport.getInstance(this).pauseExitDialog();
    }
    public void resumeExitDialog() {
        ADSupport.getInstance(this).resumeExitDialog();

    }
    @Override
    public void setIsPlayingMiniGame(boolean isPlaying){
	}
    
    @Override
    public void startGAIScreenForApp(String container){

    }
	@Override
	public void setADLayoutUp(boolean isUp) {
	}
	@Override
	public void initSdk() {
		
	}
	
	@Override
    public boolean hasTapjoyRewards(){
        return ADSupport.getInstance(this).hasTapjoyRewards();
    }

	@Override
	public void showTapjoyRewards(){
        ADSupport.getInstance(this).showTapjoyRewards();
    }

    @Override
    public void loadEcpm(){
        if(mInitedSdk){
			return;
		}
		mInitedSdk=true;
		ADSupport.getInstance(this).loadEcpm();
	}
	
	protected void delayedShowNormalAlert(float deley){
	}
	@Override
	public void onIabPurchaseFinished(String skuId) {
		if(UnityIap.isIAPNoAD()){
			showAD(false,false,0);
			if(mBbannerPlacement!=null)hideBbanner(mBbannerPlacement,true);
			DGAdMediationManager.getInstance().setNoAdDefault();
		}
	}
	
	@Override
	public void onNetworkInfo(String info){
	}
	@Override
	public void onIP(String ip, String country, boolean proxy){
	}
	@Override
	public boolean hasBbanner(String placement) {
		return ADSupport.getInstance(this).hasBbanner(placement);
	}
	@Override
	public void showBbanner(String token,String srcPlacement,Rect r,boolean isFirst) {
		// Remembered so a later no-ad purchase can destroy this bbanner.
		mBbannerPlacement=srcPlacement;
		ADSupport.getInstance(this).showBbanner(token, srcPlacement, r, isFirst);
	}
	@Override
	public void hideBbanner(String token,boolean destory) {
		// Only a destroying hide forgets the placement; a plain hide keeps it.
		if(destory)
			mBbannerPlacement=null;
		ADSupport.getInstance(this).hideBbanner(token, destory);
	}
	@Override
	public void resumeBbanner(String placement, String subPlacement){
		ADSupport.getInstance(this).resumeBbanner(placement, subPlacement);
	}
	public void pauseBbanner() {
		ADSupport.getInstance(this).pauseBbanner();
	}
	public void resumeBbanner() {
		ADSupport.getInstance(this).resumeBbanner();
	}
	@Override
	public void pauseMCAdStickee() {
	}
	@Override
	public void resumeMCAdStickee() {
	}
	@Override
	public void showExitConfirmDlg(){
		 // OK only tells the game to quit and does not finish the activity here. Cancel just
		 // dismisses.
		 new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL)
	        //设置对话框标题
	        .setTitle(com.qq.e.R.string.app_name)
	        //设置显示的内容
	        .setMessage(R.string.dlg_exit_title)
	        //添加确定按钮
	        .setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	UnityMessenger.onAppQuit();
	            } 
	            //添加返回按钮
	        }).setNegativeButton(R.string.dlg_cancel, null)
	        .show();
	}

	public void showChartboost(String alert_str) {
		
	}
	@Override
	public void saveAssetsFileToSD(String assetFile){
	}
	
	@Override
	public int getPlatform(){
		return 2;
	}

	@Override
	public boolean hasMeltenoInterstitial(){
		return ADSupport.getInstance(this).hasMeltenoInterstitial();
	}

	@Override
	public void showMeltenoInterstitial(){
		ADSupport.getInstance(this).showMeltenoInterstitial();
	}

	@Override
	public boolean hasSplashAd(){
		return DGMobrain.getInstance().hasSplashAd();
	}

	@Override
	public void showSplashAd(){
		Intent intent = new Intent();
		intent.setClass(this, SplashAdActivity.class);
		startActivity(intent);
	}
	@Override
	public boolean hasNativeAdX(){
		return ADSupport.getInstance(this).hasNativeAdX();
	}
	@Override
	public void showNativeAdX(String icon, String title, int index){
		pauseADBanner();
		pauseNativeAD();
		pauseBbanner();
		pauseMCAdStickee();
		ADSupport.getInstance(this).showNativeAdX(icon, title, index);
	}

	@Override
	public String getAdjustId(){
		String adid = Adjust.getAdid();
		if(adid!=null){
			return adid;
		}
		return "";
	}

	@Override
	public void onDownloadCompleted(DGDownloadInfo info){
		UnityMessenger.onDownloadCompleted(info.fileName);
	}

	@Override
	public void onDownloadFailed(DGDownloadInfo info){
		UnityMessenger.onDownloadFailed(info.fileName);
	}

	@Override
	public void onDownloadProgress(DGDownloadInfo info, int progress, int total){
		UnityMessenger.onDownloadProgress(info.fileName, progress, total);
	}

	////////////MeltenoGameShowDelegate
	private MeltenoGameShowDelegate dgGameDelegate = new MeltenoGameShowDelegate() {
		@Override
		public boolean shouldDisplayInterstitial() {		// current we always return true.
			return true;
		}

		@Override
		public void didDisplayInterstitial(final String placementId) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityMessenger.interstitialDidShow(placementId);
				}
			});
		}

		@Override
		public void didCloseInterstitial() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityMessenger.interstitialDidClose("");
					if (willShowRewardInterstitial) {
						setWillShowRewardInterstitial(false);
						UnityMessenger.videoDismiss(2);
					}
				}
			});
		}

		@Override
		public void didClickInterstitial(final String placementId) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityMessenger.interstitialDidClick(placementId);
				}
			});
		}

		@Override
		public void didDisplayStartInterstitial(final String placementId) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityMessenger.startInterstitialDidShow(placementId);
				}
			});
		}

		@Override
		public void didClickStartInterstitial(final String placementId) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityMessenger.startInterstitialDidClick(placementId);
				}
			});
		}

		@Override
		public void didDisplayBanner(String placementId, FGAppBannerItem bannerItem) {

		}

		@Override
		public void didClickBanner(String placementId, FGAppBannerItem bannerItem) {

		}

		@Override
		public void didHideBanner(String placementId) {

		}

		@Override
		public void didDisplayNative(String placementId) {

		}

		@Override
		public void didClickNative(String placementId) {

		}

		@Override
		public void didHideNative(String placementId) {

		}

		@Override
		public void didDisplayStickee(final String placementId) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityMessenger.stickeeDidShow(placementId);
				}
			});
		}

		@Override
		public void didClickStickee(final String placementId) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityMessenger.stickeeDidClick(placementId);
				}
			});
		}

		@Override
		public void didRefreshMore(final long current, final long total) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityMessenger.moreDidRefresh(current, total);
				}
			});
		}

		@Override
		public void didDisplayMore(final String placementId) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityMessenger.moreDidShow(placementId);
				}
			});
		}

		@Override
		public void didClickMore(String placementId) {

		}

		@Override
		public void didDisplayAlert(String placementId) {

		}

		@Override
		public void didClickAlert(String placementId) {

		}

		@Override
		public void didCacheAlertData() {
			
		}

		@Override
		public void didReciveError(String placementId, String messageId, String error) {

		}
	};
}
