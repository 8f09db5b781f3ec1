/*
 * Drives the mediation's request manager, cache manager, cache group, placement and event classes
 * directly on Robolectric's paused main looper, moving time forward with idle. setUp parses CONFIG
 * into the config singleton before each test. launchCacheMgr then builds fullscreen_9's request
 * and cache managers with a listener that hands out TestAdapter instances, and their loadAd calls
 * land in the shared loads list in call order. The failing set decides which platforms fail, and
 * tearDown destroys whichever managers a test kept so no timers outlive it.
 */
package com.ixnotia.admediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cache, request, freeze and subs rules, run through the mediation's own managers. */
@RunWith(RobolectricTestRunner.class)
public class DGAdRulesTest {
    /** fullscreen_9: High group mobrain_1, mobrain_2; Low group mobrain_3; subs mobrain_4. */
    private static final String CONFIG = "{'options':{'tj_retry_time':30,'tj_request_num':2},"
            + "'fullscreen_9':{'options':{},"
            + "'platforms':{'mobrain_1':{'platform_code_id':'u1'},'mobrain_2':{'platform_code_id':'u2'},'mobrain_3':{'platform_code_id':'u3'}},"
            + "'countries':{'all':[{'platform':'mobrain_1','ecpm':9},{'platform':'mobrain_2','ecpm':8},{'platform':'mobrain_3','ecpm':7}]},"
            + "'strategies':[{'saturation':1,'level':1,'start_interval':0,'request_interval':5,'loop_interval':5,'ad_ids':{'all':[0,1]}},"
            + "{'saturation':1,'level':4,'start_interval':0,'request_interval':5,'loop_interval':5,'ad_ids':{'all':[2]}}],"
            + "'subs':{'options':{'tp_max_show':2,'tp_queue_time':60},'platforms':{'mobrain_4':{'platform_code_id':'u4'}},"
            + "'countries':{'all':[{'platform':'mobrain_4','ecpm':1}]},"
            + "'strategies':[{'saturation':1,'level':4,'ad_ids':{'all':[0]}}]}},"
            + "'fullscreen_8':{'platforms':{'mobrain_1':{'platform_code_id':'u1'}},'countries':{'all':[]},'strategies':[]}}";

    /** An adapter whose load is recorded and answered on the main looper through the cache manager. */
    static class TestAdapter extends DGAdAdapter {
        /**
         * Shared by every adapter a test creates, so its order is the order of loadAd calls across
         * all platforms.
         */
        final List<String> loads;
        /**
         * Left null in tests that only exercise the request manager; loadAd then only records the
         * call and never answers.
         */
        DGAdCacheMgr mgr;
        /**
         * Read when the answer runs, and chooses the failure callback over the load callback.
         */
        boolean fail;

        TestAdapter(String platformId, String sdkId, List<String> loads) {
            super(platformId, new HashMap<String, Object>(), DGAdType.Interstitial);
            // Set after the super call; the freeze test reads the frozen time by this same id.
            mSdkPlacementId = sdkId;
            this.loads = loads;
        }

        @Override
        public void loadAd() {
            loads.add(mPlatformId);
            if (mgr == null) {
                return;
            }
            // Inside the anonymous Runnable, this would mean the Runnable, so the adapter is
            // captured here for the callbacks.
            final TestAdapter self = this;
            DGAdUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (fail) {
                        mgr.onAdRequestFailed(self, "no fill");
                    } else {
                        mgr.onAdRequestLoaded(self);
                    }
                }
            });
        }
    }

    private final List<String> loads = new ArrayList<>();
    /**
     * Read only when adapterForPlatform builds an adapter, so a test must fill it before calling
     * launchCacheMgr.
     */
    private final Set<String> failing = new HashSet<>();
    /**
     * Counts onEnableSubs calls from the cache manager, each of which is answered with true.
     */
    private int enableSubs = 0;
    private DGAdRequestMgr requestMgr;
    private DGAdCacheMgr cacheMgr;

    @Before
    public void setUp() {
        DGAdUtils.setContext(RuntimeEnvironment.getApplication());
        // Config is a singleton, so it is parsed again before every test; the assert fails the
        // test if setJsonData returns false.
        assertTrue(DGAdConfig.getInstance().setJsonData(CONFIG));
    }

    @After
    public void tearDown() {
        // The null checks cover tests that never build these managers, such as the freeze and subs
        // tests.
        if (cacheMgr != null) {
            cacheMgr.destroy();
        }
        if (requestMgr != null) {
            requestMgr.destroy();
        }
    }

    private static void idle(long ms) {
        // Runs every main-looper task that falls due within the next ms milliseconds of fake time;
        // idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Builds and launches fullscreen_9's main cache manager the way DGAdPlacement.enableCache does. */
    private void launchCacheMgr() {
        final DGAdPlacementData data = DGAdPlacementData.build(DGAdConfig.getInstance().getPlacementData("fullscreen_9"), false);
        requestMgr = new DGAdRequestMgr();
        requestMgr.addPlacemnt("fullscreen_9");
        cacheMgr = new DGAdCacheMgr("fullscreen_9", data, requestMgr);
        cacheMgr.setListener(new DGAdCacheMgr.DGAdCacheMgrListener() {
            public DGAdAdapter adapterForPlatform(String platformId) {
                TestAdapter adapter = new TestAdapter(platformId, data.getSdkId(platformId), loads);
                // The field is read when the callback runs, so it already holds the manager
                // assigned above by the time launch asks for adapters.
                adapter.mgr = cacheMgr;
                adapter.fail = failing.contains(platformId);
                return adapter;
            }
            public boolean shouldCache(String platformId) {
                // Every platform may cache, so only saturation and grade limit which requests go
                // out.
                return true;
            }
            public boolean hasRequestAd(DGAdType type, DGAdPlatform platform) {
                return false;
            }
            public boolean onEnableSubs() {
                enableSubs++;
                return true;
            }
        });
        requestMgr.launch();
        cacheMgr.launch();
    }

    @Test
    public void lowGradeWaitsWhileHighIsCachedAndSaturationCapsTheGroup() {
        launchCacheMgr();
        idle(9000);
        // mobrain_1 filled the High group up to its saturation of 1; the Low request was discarded.
        assertEquals(Arrays.asList("mobrain_1"), loads);
        // Level 4 is the Low group's strategy, so nothing was cached there while the High group
        // held its one ad.
        assertFalse(cacheMgr.hasCached(4L));
        // Raising saturation to 2 lets the High group hold a second ad, so its other platform,
        // mobrain_2, is requested within the next 6 s.
        cacheMgr.overridePlacementSaturation(2);
        idle(6000);
        assertEquals(Arrays.asList("mobrain_1", "mobrain_2"), loads);
        // The cache now holds two ads, mobrain_1's and mobrain_2's.
        assertEquals(2, cacheMgr.getCacheCount());
    }

    @Test
    public void lowGradeLoadsAndSubsEnableOnceEveryHigherPlatformFailed() {
        // Both High platforms answer with no fill, so only mobrain_3 in the Low group can load.
        failing.addAll(Arrays.asList("mobrain_1", "mobrain_2"));
        launchCacheMgr();
        idle(4000);
        // Within 4 s mobrain_1 has failed and the Low request has gone out, but mobrain_2 has not
        // been tried yet.
        assertEquals(Arrays.asList("mobrain_1", "mobrain_3"), loads);
        assertTrue(cacheMgr.hasCached(4L));
        // Subs stay off while mobrain_2, a higher platform, still has an untried request, even
        // though the Low group already holds an ad.
        assertEquals(0, enableSubs);
        idle(3000);
        assertEquals(Arrays.asList("mobrain_1", "mobrain_3", "mobrain_2"), loads);
        // By the 7 s mark mobrain_2 has also failed, so no higher platform is left untried and
        // subs are enabled exactly once.
        assertEquals(1, enableSubs);
    }

    @Test
    public void requestManagerSendsOnePerTickUpToTwicePlacements() {
        final List<String> sent = new ArrayList<>();
        final List<String> discarded = new ArrayList<>();
        // The platform id's prefix decides the answer: the first adapter's prefix maps to Discard,
        // the second's to Skip, and every other id to Send.
        DGAdRequestMgr.DGAdRequestMgrLisener lisener = new DGAdRequestMgr.DGAdRequestMgrLisener() {
            public DGAdRequestMgr.DGAdRequestCode onRequestWillSent(DGAdRequest req) {
                String id = req.getAdapter().getPlatformId();
                return id.startsWith("unity") ? DGAdRequestMgr.DGAdRequestCode.Discard
                        : id.startsWith("vungle") ? DGAdRequestMgr.DGAdRequestCode.Skip : DGAdRequestMgr.DGAdRequestCode.Send;
            }
            public void onRequestDiscarded(DGAdRequest req) {
                discarded.add(req.getAdapter().getPlatformId());
            }
            public void onRequestLoaded(DGAdRequest req) {
            }
            public void onRequestFailed(DGAdRequest req, String errInfo) {
            }
            public void onRequestTimeout(DGAdRequest req) {
            }
            public void onRequestDead(DGAdRequest req) {
            }
        };
        requestMgr = new DGAdRequestMgr();
        requestMgr.addPlacemnt("fullscreen_9");
        List<DGAdAdapter> adapters = new ArrayList<>();
        for (String id : new String[]{"unity_1", "vungle_1", "tapjoy_1", "chartboost_1", "adcolony_1"}) {
            // These adapters get no cache manager, so loadAd only records the send and no request
            // completes on its own.
            TestAdapter adapter = new TestAdapter(id, id, sent);
            adapters.add(adapter);
            requestMgr.addRequest(DGAdRequest.build(adapter, lisener, 0, 0));
        }
        requestMgr.launch();
        // The first tick discards the first request, skips the second and sends the third, so only
        // one request is sent per tick.
        idle(0);
        assertEquals(Arrays.asList("unity_1"), discarded);
        assertEquals(Arrays.asList("tapjoy_1"), sent);
        idle(1500);
        // The next tick, within 1.5 s, sends the fourth request.
        assertEquals(Arrays.asList("tapjoy_1", "chartboost_1"), sent);
        idle(3000);
        // With one placement added, at most two requests may be out at once, so the fifth waits
        // even though 3 s of ticks have passed.
        assertEquals(2, requestMgr.getRequests());
        assertEquals(Arrays.asList("tapjoy_1", "chartboost_1"), sent);
        // Reporting the third adapter's request as loaded frees one of the two slots.
        requestMgr.onAdRequestLoaded(adapters.get(2));
        idle(1500);
        assertEquals(Arrays.asList("tapjoy_1", "chartboost_1", "adcolony_1"), sent);
        // Of the five requests, one was discarded and three were sent, so the one still pending is
        // the skipped request.
        assertEquals(1, requestMgr.getPendings());
    }

    @Test
    public void tapjoyFreezesAfterConfiguredFailuresAndALoadThaws() {
        TestAdapter tapjoy = new TestAdapter("tapjoy_1", "tj", loads);
        // The request manager is never launched; only the group's onRequestWillSent answer is
        // tested.
        DGAdCacheGroup group = DGAdCacheGroup.build(new String[]{"tapjoy_1"}, DGAdType.Interstitial, new DGAdStrategy(), new DGAdRequestMgr(), null);
        HashMap<String, String> ids = new HashMap<>();
        ids.put("tapjoy_1", "tj");
        // Maps the platform to its SDK id so the group can look up that id's frozen time.
        group.setSdkIds(ids);
        DGAdRequest request = DGAdRequest.build(tapjoy, group, 0, 0);
        request.setRequestId("tj");

        // Failures with different error codes count together toward the limit.
        DGAdAdapter.onAdapterDidFailWithError(tapjoy, DGAdErrorCode.NO_FILL);
        DGAdAdapter.onAdapterDidFailWithError(tapjoy, DGAdErrorCode.SERVER_ERROR);
        // CONFIG sets tj_request_num to 2, and two failures leave the id unfrozen.
        assertEquals(0, DGAdAdapter.getSdkFrozenMs("tj"));
        DGAdAdapter.onAdapterDidFailWithError(tapjoy, DGAdErrorCode.NO_FILL);
        long frozen = DGAdAdapter.getSdkFrozenMs("tj");
        // The third failure freezes the id for up to tj_retry_time, 30 s; the 25000 ms lower bound
        // leaves room for time that has already passed.
        assertTrue(frozen > 25000 && frozen <= 30000);
        // While the id is frozen, the group answers Skip for its request.
        assertEquals(DGAdRequestMgr.DGAdRequestCode.Skip, group.onRequestWillSent(request));

        // One successful load clears the freeze at once, and the same request is sent again.
        DGAdAdapter.onAdapterDidLoad(tapjoy);
        assertEquals(0, DGAdAdapter.getSdkFrozenMs("tj"));
        assertEquals(DGAdRequestMgr.DGAdRequestCode.Send, group.onRequestWillSent(request));
    }

    @Test
    public void subsPresentsAreCappedWithinTheirWindow() throws Exception {
        DGAdPlacement placement = new DGAdPlacement("fullscreen_9");
        // CONFIG's subs options cap presents at tp_max_show 2 within a tp_queue_time window of 60
        // s.
        assertTrue(placement.shouldPresentSubs());
        // mobrain_1 is not the subs platform, so this present does not count toward the cap.
        placement.setCurrentAdapter(new TestAdapter("mobrain_1", "u1", loads));
        placement.setCurrentAdapter(new TestAdapter("mobrain_4", "u4", loads));
        // One subs present so far is below the cap of 2.
        assertTrue(placement.shouldPresentSubs());
        placement.setCurrentAdapter(new TestAdapter("mobrain_4", "u4", loads));
        // The second mobrain_4 present reaches the cap of 2.
        assertFalse(placement.shouldPresentSubs());

        // tp_queue_time is 60 s: 30 s into the window the cap holds, past it the count starts over.
        SharedPreferences pref = DGAdUtils.getSharedPreferences();
        // The window start is stored under the placement name plus _tp_queue_time, so moving it 30
        // s back takes the place of a real wait.
        pref.edit().putLong("fullscreen_9_tp_queue_time", System.currentTimeMillis() - 30000).commit();
        assertFalse(placement.shouldPresentSubs());
        // 61 s ago lies past the 60 s window, so the count starts over.
        pref.edit().putLong("fullscreen_9_tp_queue_time", System.currentTimeMillis() - 61000).commit();
        assertTrue(placement.shouldPresentSubs());
    }

    @Test
    public void aPlacementWhoseDataListsNoCountriesEnablesItsCache() {
        // In CONFIG, fullscreen_8 has an empty country list and no strategies.
        DGAdPlacement placement = new DGAdPlacement("fullscreen_8");
        // The test passes as long as enabling the cache on such data does not throw.
        placement.enableCache(true);
        // Destroyed here because tearDown only handles the managers kept in fields.
        placement.getRequestMgrEx().destroy();
    }

    @Test
    public void aListenerLeavingDuringAnEventDoesNotHideTheNextOne() {
        final List<String> got = new ArrayList<>();
        DGAdEventListener leaving = new DGAdEventListener() {
            public boolean onAdDidLoadEvent(DGAdEvent event) {
                got.add("leaving");
                // The listener removes itself while the event is still being dispatched to the
                // listener list.
                DGAdEvent.removeAdEventListener(this);
                return false;
            }
        };
        DGAdEventListener next = event -> got.add("next");
        DGAdEvent.addAdEventListener(leaving);
        DGAdEvent.addAdEventListener(next);
        // An event built with every argument null is enough to reach both listeners.
        DGAdEvent.build(null, null, null, null)._dispatch();
        // Both listeners ran, in the order they were added.
        assertEquals(Arrays.asList("leaving", "next"), got);
    }
}
