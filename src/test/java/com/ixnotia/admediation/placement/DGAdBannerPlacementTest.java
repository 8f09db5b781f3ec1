/*
 * Tests banner and bbanner placements through the real activities, using a config written to the
 * saved config file before launch. The placement helper builds one placement's JSON from unit ids
 * and strategy levels. msdk.nofill lists units that get no fill until it is cleared, and
 * TestSupport messages show which callbacks reached the game. The test follows a banner from its
 * first Low show to replacement by the High unit, a bbanner from hidden to framed, shown, hidden
 * and cleaned, and the banner's refresh being held while paused.
 */
package com.ixnotia.admediation.placement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.hy.game.kxfktt.TestSupport;
import com.ixnotia.admediation.DGAdBannerView;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.adapter.DGAdBannerAdapter;
import com.ixnotia.admediation.common.DGAdFileHelper;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.android.SplashAdActivity;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DGAdBannerPlacementTest {
    /**
     * Unit ids for the Low banner, the High banner and the bbanner, used both in the config and in
     * msdk.nofill.
     */
    private static final String LOW = "945000201", HIGH = "945000202", BB = "945000203";

    /** A placement of the saved config: platforms mobrain_1.. on the given units, one strategy of the given level each. */
    private static String placement(String options, String[] units, int... levels) {
        StringBuilder platforms = new StringBuilder(), countries = new StringBuilder(), strategies = new StringBuilder();
        for (int i = 0; i < units.length; i++) {
            String sep = i > 0 ? "," : "";
            // Unit i becomes platform mobrain_(i+1); for example, placement("", {BB}, 1) gives a
            // single mobrain_1 on BB with one level 1 strategy whose ad_ids are [0].
            platforms.append(sep).append("\"mobrain_").append(i + 1).append("\":{\"platform_app_id\":\"5001001\","
                    + "\"platform_app_name\":\"kxfktt\",\"platform_code_id\":\"").append(units[i]).append("\"}");
            // Every platform gets the same ecpm of 10.
            countries.append(sep).append("{\"platform\":\"mobrain_").append(i + 1).append("\",\"ecpm\":10}");
            // levels needs at least as many entries as units, or this index throws
            // ArrayIndexOutOfBoundsException.
            strategies.append(sep).append("{\"saturation\":1,\"level\":").append(levels[i]).append(",\"loop_interval\":5,"
                    + "\"start_interval\":1,\"request_interval\":1,\"delay\":1,\"ad_ids\":{\"all\":[").append(i).append("]}}");
        }
        return "{\"platforms\":{" + platforms + "},\"options\":{" + options + "},\"countries\":{\"all\":[" + countries
                + "]},\"strategies\":[" + strategies + "]}";
    }

    private static DGAdBannerPlacement placement(String name) {
        // The cast throws ClassCastException if the named placement is not a banner placement.
        return (DGAdBannerPlacement) DGAdMediationManager.getInstance().getPlacement(name);
    }

    private static boolean said(String prefix) {
        return TestSupport.messages().stream().anyMatch(m -> m.startsWith(prefix));
    }

    @Test
    public void bannerIsReplacedAndRefreshedAndBbannerShowsOnlyWithContent() {
        // banner_1: a Low grade unit and a High grade one that has no fill at first.
        String config = "{\"banner_1\":" + placement("\"refresh_time\":30,\"b_replace_time\":10", new String[]{LOW, HIGH}, 4, 1)
                + ",\"bbanner_1\":" + placement("", new String[]{BB}, 1) + "}";
        // Written before the splash activity starts, so the launch reads this config.
        DGAdFileHelper.writeFile(DGAdFileHelper.getFilePath(RuntimeEnvironment.getApplication(), "DGAdConfig"), config);
        // HIGH and BB get no fill until this property is cleared.
        System.setProperty("msdk.nofill", HIGH + "," + BB);

        Robolectric.buildActivity(SplashAdActivity.class).setup();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        UnityPlayerNativeActivity main = Robolectric.buildActivity(UnityPlayerNativeActivity.class, intent).setup().get();

        // The first banner sits at the bottom of the ad parent layout and reports shown and clicked.
        assertTrue(TestSupport.waitFor(() -> said("onBannerShown("), 20000));
        DGAdBannerPlacement banner = placement("banner_1");
        DGAdBannerView view = banner.getBannerView();
        // The banner view is added directly to the ad parent layout and aligned to its bottom.
        assertSame(DGAdUtils.getAdParentLayout(), view.getParent());
        assertNotEquals(0, ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        // The Low ad's view is kept so the test can later check that it was replaced and detached.
        View low = view.getChildAt(0);
        low.performClick();
        assertTrue(TestSupport.waitFor(() -> said("onBannerClicked("), 1000));

        // A bbanner asked for before it has content stays hidden.
        assertFalse(main.hasBbanner("bbanner_1"));
        Rect rect = new Rect(100, 200, 400, 450);
        // As a Rect this spans 100 to 400 across and 200 to 450 down, so it is 300 wide and 250
        // high.
        main.showBbanner("tok", "bbanner_1", rect, true);
        DGAdBannerPlacement bbanner = placement("bbanner_1");
        // The bbanner has no fill yet, so asking to show it leaves its view not visible.
        assertNotEquals(View.VISIBLE, bbanner.getBannerView().getVisibility());

        // Once the High unit fills, the replace timer puts it in place of the Low banner.
        System.clearProperty("msdk.nofill");
        // With nofill cleared, the High unit can fill; the test allows up to 30 s for it to take
        // the Low banner's place.
        assertTrue(TestSupport.waitFor(() -> view.getChildAt(0) != low, 30000));
        assertEquals(DGAdCacheGroupGrade.High, banner.getCurrentAdapter().getGrade());
        // The replaced Low view has been removed from the banner view.
        assertNull(low.getParent());

        // The filled bbanner is framed at the rect, shown, hidden, shown again and cleaned.
        assertTrue(TestSupport.waitFor(() -> main.hasBbanner("bbanner_1"), 30000));
        main.showBbanner("tok", "bbanner_1", rect, true);
        DGAdBannerView bbView = bbanner.getBannerView();
        RelativeLayout.LayoutParams frame = (RelativeLayout.LayoutParams) bbView.getLayoutParams();
        assertEquals(View.VISIBLE, bbView.getVisibility());
        // For the rect 100 to 400, the frame is 300 wide with a left margin of 100.
        assertEquals(rect.width(), frame.width);
        assertEquals(rect.left, frame.leftMargin);
        View bbAd = ((DGAdBannerAdapter) bbanner.getCurrentAdapter()).getBannerView();
        assertTrue(bbAd.isAttachedToWindow());
        assertTrue(TestSupport.waitFor(() -> said("onBbannerShown(tok,"), 1000));
        Rect seen = new Rect();
        // The ad's visible part lies inside the requested rect.
        assertTrue(bbAd.getGlobalVisibleRect(seen) && rect.contains(seen));
        main.hideBbanner("tok", false);
        assertEquals(View.INVISIBLE, bbView.getVisibility());
        // Resume makes the same view visible again after a hide with false.
        main.resumeBbanner("bbanner_1", "tok");
        assertEquals(View.VISIBLE, bbView.getVisibility());
        main.hideBbanner("tok", true);
        assertEquals(View.INVISIBLE, bbView.getVisibility());
        // Hiding with true also detaches the ad's view from its parent.
        assertNull(bbAd.getParent());

        // No refresh while the banner is paused; after resume the refresh timer shows a new banner.
        View high = view.getChildAt(0);
        main.pauseADBanner();
        assertEquals(View.INVISIBLE, view.getVisibility());
        // 60 s is twice the refresh_time of 30 s, yet the paused banner still shows the same ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertSame(high, view.getChildAt(0));
        main.resumeADBanner();
        assertEquals(View.VISIBLE, view.getVisibility());
        // Allows 31 s, just over refresh_time, for the refresh after resume to show a new ad.
        assertTrue(TestSupport.waitFor(() -> view.getChildAt(0) != high, 31000));
    }
}
