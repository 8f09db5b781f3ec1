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
public class DGAdInterstitialPlacementTest {
    /** J5: loaded through the SDK stand-in, shown through the manager, released and loaded again. */
    @Test
    public void interstitialShowsAndIsReleasedOnDismiss() throws Exception {
        FullscreenLaunch app = new FullscreenLaunch();
        assertTrue(TestSupport.waitFor(() -> app.manager.hasCached("fullscreen_1"), 30000));
        assertTrue(app.events.contains("onPlacementFilled fullscreen_1 mobrain_1"));

        int from = app.events.size();
        app.manager.showPlacement("fullscreen_1");
        assertEquals(Arrays.asList("onPlacementRequest fullscreen_1",
                        "onPlacementImpression fullscreen_1 mobrain_1",
                        "onInterstitialDismissed fullscreen_1 mobrain_1"),
                app.shownEvents("fullscreen_1", from, "onInterstitialDismissed fullscreen_1 mobrain_1"));
        assertNull(app.manager.getPlacement("fullscreen_1").getCurrentAdapter());
        // While the shown ad held its unit in use, no new load of that unit could be sent.
        assertTrue(TestSupport.waitFor(() -> app.manager.hasCached("fullscreen_1"), 30000));
    }
}
