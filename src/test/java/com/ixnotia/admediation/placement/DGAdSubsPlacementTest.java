package com.ixnotia.admediation.placement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.hy.game.kxfktt.TestSupport;
import com.ixnotia.admediation.common.DGAdUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DGAdSubsPlacementTest {
    @After
    public void clearNoFill() {
        System.clearProperty("msdk.nofill");
    }

    /**
     * The main unit answers no-fill: the failure reaches the cache manager, which then turns to
     * the subs data; a subs video is shown only while the present cap (3 per window) allows.
     */
    @Test
    public void noFillTurnsToSubsWithinThePresentCap() throws Exception {
        System.setProperty("msdk.nofill", "945000105");
        FullscreenLaunch app = new FullscreenLaunch();
        assertTrue(TestSupport.waitFor(() -> app.events.contains("onPlacementFilled rewardedvideo_1 mobrain_2"), 30000));
        assertTrue(TestSupport.logs("DGAd").contains("onAdRequestFailed:mobrain_1 RewardedVideo error:NO_FILL"));

        SharedPreferences prefs = DGAdUtils.getSharedPreferences();
        prefs.edit().putInt("rewardedvideo_1_tp_max_show", 3)
                .putLong("rewardedvideo_1_tp_queue_time", System.currentTimeMillis()).commit();
        assertFalse(app.manager.hasCached("rewardedvideo_1"));
        int from = app.events.size();
        app.manager.showPlacement("rewardedvideo_1");
        TestSupport.waitFor(() -> false, 500);
        assertEquals(1, app.shownEvents("rewardedvideo_1", from, "onPlacementRequest rewardedvideo_1").size());

        prefs.edit().putInt("rewardedvideo_1_tp_max_show", 2).commit();
        app.manager.showPlacement("rewardedvideo_1");
        assertEquals(Arrays.asList("onPlacementRequest rewardedvideo_1", "onPlacementRequest rewardedvideo_1",
                        "onPlacementImpression rewardedvideo_1 mobrain_2",
                        "onRewardedVideoPlayCompleted rewardedvideo_1 mobrain_2",
                        "onRewardedVideoDidDisappear rewardedvideo_1 mobrain_2"),
                app.shownEvents("rewardedvideo_1", from, "onRewardedVideoDidDisappear rewardedvideo_1 mobrain_2"));
        assertEquals(3, prefs.getInt("rewardedvideo_1_tp_max_show", 0));
    }
}
