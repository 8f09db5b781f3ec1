/*
 * Checks that no-ad mode set on the manager singleton before onCreate keeps banner and native
 * loads from starting, while the rewarded load still starts. The only evidence read is the msdk
 * log.
 */
package com.ixnotia.admediation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.hy.game.kxfktt.TestSupport;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** No-ad mode, its own class because the mediation launches once a process. */
@RunWith(RobolectricTestRunner.class)
public class DGAdMediationManagerTest {
    @Test
    public void noAdSetBeforeLaunchKeepsBannersAndNativesOff() throws Exception {
        TestSupport.downloadsAnswer404();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DGAdMediationManager manager = DGAdMediationManager.getInstance();
        manager.setContentView(new RelativeLayout(activity));
        // The mode is set before onCreate so it is already in force when the mediation launches.
        manager.setNoAdDefault();
        manager.onCreate(activity, null);
        assertTrue(TestSupport.waitFor(() -> TestSupport.logs("msdk").toString().contains("TTRewardAd.loadRewardAd"), 15000));
        // The condition is never true, so this is a plain 3 s wait that gives any banner or native
        // load time to appear in the log.
        TestSupport.waitFor(() -> false, 3000);
        List<String> loads = TestSupport.logs("msdk");
        assertFalse(loads.toString(), loads.toString().contains("TTBannerView.loadAd") || loads.toString().contains("TTUnifiedNativeAd.loadAd"));
    }
}
