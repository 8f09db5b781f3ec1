package com.ixnotia.admediation.placement;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.hy.game.kxfktt.TestSupport;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdPlacement;

import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Launches the mediation the way the app does (DGAdMediationManager.onCreate on an activity) with
 * the bundled assets/ecpm.json: the config and device downloads hit a loopback server that answers
 * 404. Records the manager listener's calls as "method placement [platformId]".
 */
final class FullscreenLaunch {
    final List<String> events = new ArrayList<>();
    final DGAdMediationManager manager = DGAdMediationManager.getInstance();

    FullscreenLaunch() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.setListener((DGAdMediationManager.DGAdMediationManagerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{DGAdMediationManager.DGAdMediationManagerListener.class},
                (proxy, method, args) -> {
                    if (args != null && args[0] instanceof DGAdPlacement) {
                        String info = args.length > 1 && args[1] instanceof DGAdInfo ? " " + ((DGAdInfo) args[1]).getPlatformId() : "";
                        events.add(method.getName() + " " + ((DGAdPlacement) args[0]).getPlacement() + info);
                    }
                    return null;
                }));
        manager.onCreate(activity, null);
        TestSupport.downloadsAnswer404();
        assertTrue(TestSupport.waitFor(() -> manager.getPlacement("rewardedvideo_1") != null, 30000));
    }

    /** Waits for the event, then answers the placement's events from `from` on, leaving out loads. */
    List<String> shownEvents(String placement, int from, String last) {
        assertTrue(last, TestSupport.waitFor(() -> events.contains(last), 30000));
        List<String> out = new ArrayList<>();
        for (String e : events.subList(from, events.size())) {
            if (e.contains(" " + placement) && !e.startsWith("onPlacementSDKRequest") && !e.startsWith("onPlacementFilled")) {
                out.add(e);
            }
        }
        return out;
    }
}
