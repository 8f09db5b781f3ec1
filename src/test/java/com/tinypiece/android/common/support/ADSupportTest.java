package com.tinypiece.android.common.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Rect;
import android.view.View;

import com.hy.game.kxfktt.TestSupport;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.placement.DGAdBannerPlacement;
import com.ixnotia.admediation.placement.DGAdNativePlacement;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * The game's ad calls on the running main activity, through ADSupport and the mediation launched
 * from the bundled ecpm.json (downloads answer 404 from a loopback server) down to the ad SDK
 * stand-in; the answers are read from the UnityMessenger stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ADSupportTest {
    private static final long MOBRAIN = DGAdPlatform.Mobrain.getValue();
    private final DGAdMediationManager manager = DGAdMediationManager.getInstance();
    private UnityPlayerNativeActivity main;

    @Before
    public void start() throws Exception {
        TestSupport.downloadsAnswer404();
        main = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        // The mediation outlives a test but Robolectric drops the main looper's queue between
        // tests: pausing and resuming the placements (as a network loss does) re-arms their timers.
        manager.pause();
        manager.resume();
    }

    private static void await(BooleanSupplier cond) {
        assertTrue(TestSupport.waitFor(cond, 15000));
    }

    private static void awaitMessage(String message) {
        assertTrue(message, TestSupport.waitFor(() -> TestSupport.messages().contains(message), 15000));
    }

    private View bannerView(String placement) {
        return ((DGAdBannerPlacement) manager.getPlacement(placement)).getBannerView();
    }

    /** onCreate launches the mediation and its first banner shows in the banner layout. */
    @Test
    public void firstBannerShowsAndReportsToGame() {
        awaitMessage("onBannerShown(null, " + MOBRAIN + ")");
        assertEquals(View.VISIBLE, bannerView("banner_1").getVisibility());
    }

    /**
     * Banners are paused while an interstitial shows and resumed when it is dismissed; the
     * dismissed ad releases its unit, so a new one loads.
     */
    @Test
    public void interstitialPausesBannerUntilDismissed() {
        await(() -> main.isGameInterstitialAdReady(null) && manager.getPlacement("banner_1") != null);
        assertTrue(main.showGameInterstitialAd(null, "level"));
        assertEquals(View.INVISIBLE, bannerView("banner_1").getVisibility());
        awaitMessage("onInterstitialDismissed(level, " + MOBRAIN + ")");
        assertTrue(TestSupport.messages().contains("onInterstitialShown(level, " + MOBRAIN + ")"));
        assertEquals(View.VISIBLE, bannerView("banner_1").getVisibility());
        assertFalse(TestSupport.messages().contains("videoDismiss(2)"));
        await(() -> main.isGameInterstitialAdReady(null));
    }

    /** A rewarded interstitial ends with videoDismiss(2). */
    @Test
    public void rewardedInterstitialReportsTwo() {
        await(() -> main.isGameRewardedInterstitialAdReady());
        main.setWillShowRewardInterstitial(true);
        assertTrue(main.showGameRewardedInterstitialAd());
        awaitMessage("videoDismiss(2)");
    }

    /** The loading indicator shows until the video shows; a completed video reports 1. */
    @Test
    public void rewardedVideoCompletedReportsOne() {
        main.setRewardVideoToken("coins");
        await(() -> main.isRewardVideoReady());
        main.showRewardVideo();
        Dialog indicator = ShadowDialog.getLatestDialog();
        assertTrue(indicator instanceof ProgressDialog && indicator.isShowing());
        awaitMessage("videoDismiss(1)");
        assertFalse(indicator.isShowing());
        assertTrue(TestSupport.messages().contains("onRewardedVideoCompleted(coins, " + MOBRAIN + ")"));
        assertFalse(TestSupport.messages().contains("videoDismiss(0)"));
    }

    /** A video that fails to play reports 0, once. */
    @Test
    public void failedVideoReportsZero() {
        await(() -> manager.getPlacement("rewardedvideo_1") != null);
        manager.onRewardedVideoDidFailToPlay(manager.getPlacement("rewardedvideo_1"), null);
        awaitMessage("videoDismiss(0)");
        TestSupport.waitFor(() -> false, 300);
        assertEquals(1, TestSupport.messages().stream().filter(m -> m.startsWith("videoDismiss")).count());
    }

    /** A native ad shows at its rect over a paused banner, and hiding it resumes the banner. */
    @Test
    public void nativeAdShownAndHidden() {
        await(() -> main.hasNativeAd() && manager.getPlacement("banner_1") != null);
        main.setNativeAdRect(10, 20, 300, 200);
        main.showNativeAD("card", "");
        awaitMessage("onNativeAdShown(card, " + MOBRAIN + ")");
        View container = ((DGAdNativePlacement) manager.getPlacement("native_1")).getContentLayout();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(300, container.getLayoutParams().width);
        assertEquals(View.INVISIBLE, bannerView("banner_1").getVisibility());
        main.hideNativeAD(false);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.VISIBLE, bannerView("banner_1").getVisibility());
    }

    /** A bbanner is framed by the rect, reports with its token, and destroy drops it. */
    @Test
    public void bbannerShownByRectAndDestroyed() {
        await(() -> main.hasBbanner(null));
        main.showBbanner("bonus", null, new Rect(10, 20, 310, 270), true);
        awaitMessage("onBbannerShown(bonus, " + MOBRAIN + ")");
        assertEquals(View.VISIBLE, bannerView("bbanner_1").getVisibility());
        main.hideBbanner("bonus", true);
        assertEquals(View.INVISIBLE, bannerView("bbanner_1").getVisibility());
        assertNull(manager.getToken("bbanner_1"));
    }

    /**
     * A platform mask that matches no cached ad shows nothing; one that matches the
     * interstitial's platform shows it and reports it with the given event.
     */
    @Test
    public void platformMaskShowsOnlyAMatchingAd() {
        await(() -> main.isGameInterstitialAdReady(null));
        long facebook = DGAdPlatform.Facebook.getValue();
        assertFalse(main.hasAdWithPlatforms(null, facebook));
        assertFalse(main.showAdWithPlatforms(null, "e", facebook));
        assertTrue(main.hasAdWithPlatforms(null, MOBRAIN | facebook));
        TestSupport.waitFor(() -> false, 300);
        assertFalse(TestSupport.messages().toString().contains("onInterstitialShown"));

        assertTrue(main.showAdWithPlatforms(null, "e", MOBRAIN | facebook));
        awaitMessage("onInterstitialShown(e, " + MOBRAIN + ")");
    }

    /** No purchase is possible, so a finished purchase leaves the banner and bbanner as they were. */
    @Test
    public void purchaseFinishedLeavesAdsAsTheyWere() {
        await(() -> main.hasBbanner(null) && manager.getPlacement("banner_1") != null);
        main.showBbanner("bonus", "bbanner_1", new Rect(10, 20, 310, 270), true);
        awaitMessage("onBbannerShown(bonus, " + MOBRAIN + ")");
        main.onIabPurchaseFinished("noads");
        TestSupport.waitFor(() -> false, 300);
        assertEquals(View.VISIBLE, bannerView("banner_1").getVisibility());
        assertEquals(View.VISIBLE, bannerView("bbanner_1").getVisibility());
        assertEquals("bonus", manager.getToken("bbanner_1"));
    }

    /** Native X: a cached native ad in a dialog pauses the other ads until it closes. */
    @Test
    public void nativeAdXDialogPausesAdsUntilClosed() {
        await(() -> main.hasNativeAdX() && manager.getPlacement("banner_1") != null);
        main.showNativeAdX("", "More games", 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.INVISIBLE, bannerView("banner_1").getVisibility());
        dialog.dismiss();
        awaitMessage("onNativeXDismissed()");
        assertEquals(View.VISIBLE, bannerView("banner_1").getVisibility());
    }
}
