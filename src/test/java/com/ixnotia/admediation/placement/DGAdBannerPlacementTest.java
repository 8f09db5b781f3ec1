package com.ixnotia.admediation.placement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.hy.game.kxfktt.TestSupport;
import com.ixnotia.admediation.DGAdBannerView;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.common.DGAdFileHelper;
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
    private static final String LOW = "945000201", HIGH = "945000202";

    private static String placement(String platforms, String countries, String strategies, String options) {
        return "{\"platforms\":{" + platforms + "},\"options\":{" + options + "},\"countries\":{\"all\":[" + countries
                + "]},\"strategies\":[" + strategies + "]}";
    }

    private static String platform(String id, String unit) {
        return "\"" + id + "\":{\"platform_app_id\":\"5001001\",\"platform_app_name\":\"kxfktt\",\"platform_code_id\":\"" + unit + "\"}";
    }

    private static String strategy(int level, int index) {
        return "{\"saturation\":1,\"level\":" + level + ",\"loop_interval\":5,\"start_interval\":1,\"request_interval\":1,\"delay\":1,\"ad_ids\":{\"all\":[" + index + "]}}";
    }

    private static DGAdBannerPlacement placementOf(String name) {
        return (DGAdBannerPlacement) DGAdMediationManager.getInstance().getPlacement(name);
    }

    private static View content(String name) {
        DGAdBannerView view = placementOf(name).getBannerView();
        return view.getChildCount() > 0 ? view.getChildAt(0) : null;
    }

    private static void idle(long secs) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secs));
    }

    @Test
    public void bannerAndBbanner() throws Exception {
        System.setProperty("msdk.nofill", HIGH);
        String config = "{\"banner_1\":" + placement(platform("mobrain_1", LOW) + "," + platform("mobrain_2", HIGH),
                "{\"platform\":\"mobrain_1\",\"ecpm\":10},{\"platform\":\"mobrain_2\",\"ecpm\":20}",
                strategy(4, 0) + "," + strategy(1, 1), "\"refresh_time\":30,\"b_replace_time\":10")
                + ",\"bbanner_1\":" + placement(platform("mobrain_1", "945000103"), "{\"platform\":\"mobrain_1\",\"ecpm\":10}",
                strategy(1, 0), "") + "}";
        DGAdFileHelper.writeFile(DGAdFileHelper.getFilePath(RuntimeEnvironment.getApplication(), "DGAdConfig"), config);

        Robolectric.buildActivity(SplashAdActivity.class).setup();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        UnityPlayerNativeActivity activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class, main).setup().get();

        assertTrue(TestSupport.waitFor(() -> TestSupport.messages().stream().anyMatch(m -> m.startsWith("onBannerShown(")), 20000));
        System.out.println("MSGS " + TestSupport.messages());
        System.out.println("MSDK " + TestSupport.logs("msdk"));
        View first = content("banner_1");
        System.out.println("PARENT " + placementOf("banner_1").getBannerView().getParent() + " cur=" + placementOf("banner_1").getCurrentAdapter().getGrade());
        System.clearProperty("msdk.nofill");
        for (int i = 0; i < 8; i++) { idle(5); System.out.println("T " + i + " cur=" + placementOf("banner_1").getCurrentAdapter().getGrade() + " same=" + (first == content("banner_1"))); }
        System.out.println("MSDK " + TestSupport.logs("msdk"));
    }
}
