/*
 * Drives the rewarded-video mediation from a launched activity and checks two things: when the
 * main unit answers no-fill, a video from another platform fills the placement, and showing it is
 * gated by counters kept in shared preferences. A dynamic proxy implements the manager's listener
 * and records into events each callback that carries a placement. The assertions then read those
 * events in order. The manager is a process-wide singleton, so the no-fill property is cleared
 * after each test.
 */
package com.ixnotia.admediation.placement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.hy.game.kxfktt.TestSupport;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.common.DGAdUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DGAdSubsPlacementTest {
    /** The manager listener's calls as "method placement [platformId]". */
    private final List<String> events = new ArrayList<>();
    /**
     * The manager comes from getInstance, so its state and listener carry over between tests in
     * the same process.
     */
    private final DGAdMediationManager manager = DGAdMediationManager.getInstance();

    @After
    public void clearNoFill() {
        // Cleared after each test so that later tests in the process get normal fills.
        System.clearProperty("msdk.nofill");
    }

    /**
     * The main unit answers no-fill: the failure reaches the cache manager, which then turns to
     * the subs data; a subs video is shown only while the present cap (3 per window) allows.
     */
    @Test
    public void noFillTurnsToSubsWithinThePresentCap() throws Exception {
        // Set before onCreate so that the unit with this id answers no-fill from its first
        // request, as the log assertion below checks.
        System.setProperty("msdk.nofill", "945000105");
        // Launched the way the app does, with the bundled assets/ecpm.json (the downloads answer 404).
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.setListener((DGAdMediationManager.DGAdMediationManagerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{DGAdMediationManager.DGAdMediationManagerListener.class},
                (proxy, method, args) -> {
                    // Only callbacks whose first argument is a placement are recorded; calls with
                    // no arguments or with another first argument are dropped.
                    if (args != null && args[0] instanceof DGAdPlacement) {
                        // When the second argument is ad info, its platform id is appended after a
                        // space; otherwise the entry is just the method and the placement name.
                        String info = args.length > 1 && args[1] instanceof DGAdInfo ? " " + ((DGAdInfo) args[1]).getPlatformId() : "";
                        events.add(method.getName() + " " + ((DGAdPlacement) args[0]).getPlacement() + info);
                    }
                    // Each listener method is answered with null.
                    return null;
                }));
        manager.onCreate(activity, null);
        TestSupport.downloadsAnswer404();
        assertTrue(TestSupport.waitFor(() -> events.contains("onPlacementFilled rewardedvideo_1 mobrain_2"), 30000));
        assertTrue(TestSupport.logs("DGAd").contains("onAdRequestFailed:mobrain_1 RewardedVideo error:NO_FILL"));

        SharedPreferences prefs = DGAdUtils.getSharedPreferences();
        // Writes a show count of 3 with the window starting now, so the first show below finds the
        // cap of 3 already reached.
        prefs.edit().putInt("rewardedvideo_1_tp_max_show", 3)
                .putLong("rewardedvideo_1_tp_queue_time", System.currentTimeMillis()).commit();
        // Nothing is cached for the main unit because it answered no-fill, so any show has to come
        // from the subs data.
        assertFalse(manager.hasCached("rewardedvideo_1"));
        // Events before this index come from the launch and are left out by shownEvents.
        int from = events.size();
        manager.showPlacement("rewardedvideo_1");
        // A condition that is never true just lets 500 ms pass, so any late show callbacks would
        // arrive before the count.
        TestSupport.waitFor(() -> false, 500);
        // Only the request event appears: at a count of 3 nothing is shown.
        assertEquals(1, shownEvents(from, "onPlacementRequest rewardedvideo_1").size());

        // Lowering the count to 2, one under the cap, lets the next show through.
        prefs.edit().putInt("rewardedvideo_1_tp_max_show", 2).commit();
        manager.showPlacement("rewardedvideo_1");
        assertEquals(Arrays.asList("onPlacementRequest rewardedvideo_1", "onPlacementRequest rewardedvideo_1",
                        "onPlacementImpression rewardedvideo_1 mobrain_2",
                        "onRewardedVideoPlayCompleted rewardedvideo_1 mobrain_2",
                        "onRewardedVideoDidDisappear rewardedvideo_1 mobrain_2"),
                shownEvents(from, "onRewardedVideoDidDisappear rewardedvideo_1 mobrain_2"));
        // The shown video raised the count from 2 back to 3.
        assertEquals(3, prefs.getInt("rewardedvideo_1_tp_max_show", 0));
    }

    /** Waits for the event, then answers the video placement's events from `from` on, leaving out loads. */
    private List<String> shownEvents(int from, String last) {
        // Fails with the awaited event as its message if that event has not arrived within 30 s.
        assertTrue(last, TestSupport.waitFor(() -> events.contains(last), 30000));
        List<String> out = new ArrayList<>();
        for (String e : events.subList(from, events.size())) {
            // Keeps only this placement's events and drops SDK requests and fills, so reloads
            // between shows do not change the list.
            if (e.contains(" rewardedvideo_1") && !e.startsWith("onPlacementSDKRequest") && !e.startsWith("onPlacementFilled")) {
                out.add(e);
            }
        }
        return out;
    }
}
