package com.ixnotia.admediation.placement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hy.game.kxfktt.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DGAdRewardedVideoPlacementTest {
    /** J6: a completed video reports impression, completion, then its close, and is released. */
    @Test
    public void rewardedVideoPlaysThrough() throws Exception {
        FullscreenLaunch app = new FullscreenLaunch();
        assertTrue(TestSupport.waitFor(() -> app.manager.hasCached("rewardedvideo_1"), 30000));

        int from = app.events.size();
        app.manager.showPlacement("rewardedvideo_1");
        assertEquals(Arrays.asList("onPlacementRequest rewardedvideo_1",
                        "onPlacementImpression rewardedvideo_1 mobrain_1",
                        "onRewardedVideoPlayCompleted rewardedvideo_1 mobrain_1",
                        "onRewardedVideoDidDisappear rewardedvideo_1 mobrain_1"),
                app.shownEvents("rewardedvideo_1", from, "onRewardedVideoDidDisappear rewardedvideo_1 mobrain_1"));
        assertNull(app.manager.getPlacement("rewardedvideo_1").getCurrentAdapter());
        assertTrue(TestSupport.waitFor(() -> app.manager.hasCached("rewardedvideo_1"), 30000));
    }
}
