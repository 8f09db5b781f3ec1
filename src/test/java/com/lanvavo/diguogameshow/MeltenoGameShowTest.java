package com.lanvavo.diguogameshow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hy.game.kxfktt.TestSupport;
import com.ixnotia.android.SplashAdActivity;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 9: cross-promotion banner (J14), house ads and stats (J15, splash stats of J1). */
@RunWith(RobolectricTestRunner.class)
public class MeltenoGameShowTest {
    private static final String ITEM = "{\"package\":\"com.example.puzzle\",\"icon_url\":\"https://img.example/p.png\","
            + "\"store_url\":\"https://store.example/p\",\"name\":\"Puzzle Land\",\"c_tag\":7,"
            + "\"c_native_img_url\":\"/nonexistent/p.png\",\"button\":\"Play\","
            + "\"descriptions\":[\"Fun\",\"Free\"],\"desc_interval\":1.5}";

    private static Activity startMainActivity() {
        return Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
    }

    /** The texts the user sees in a view tree. */
    private static List<String> shownTexts(View view) {
        List<String> out = new ArrayList<>();
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                out.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void bannerShowsItemTurnsDescriptionsReportsClickAndDetaches() {
        Activity activity = startMainActivity();
        FGBannerShower.setItem(ITEM);
        FGBannerShower.show();
        FGBannerView banner = FGBannerView.getInstance(activity);
        assertTrue(banner.isShown());
        assertTrue(shownTexts(banner).contains("Puzzle Land"));
        assertTrue(shownTexts(banner).contains("Fun"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(shownTexts(banner).contains("Free"));

        banner.performClick();
        assertTrue(TestSupport.logs("NativeLib").contains("FGBannerShower.onClick(com.example.puzzle, "
                + "https://img.example/p.png, https://store.example/p, 7, Puzzle Land, Play)"));

        FGBannerShower.hide(true);
        assertNull(banner.getParent());
    }

    @Test
    public void invalidItemShowsNothing() {
        Activity activity = startMainActivity();
        FGBannerShower.setItem("{\"package\":");
        FGBannerShower.show();
        FGBannerView banner = FGBannerView.getInstance(activity);
        assertTrue(banner.isShown());
        assertTrue(shownTexts(banner).isEmpty());
        assertFalse(banner.performClick());
    }

    @Test
    public void houseInterstitialReportsShowThenClose() {
        UnityPlayerNativeActivity activity = (UnityPlayerNativeActivity) startMainActivity();
        activity.showMeltenoInterstitial();
        assertTrue(TestSupport.waitFor(() -> TestSupport.messages().contains("interstitialDidClose()"), 2000));
        List<String> messages = TestSupport.messages();
        int shown = messages.indexOf("interstitialDidShow(interstitial)");
        assertTrue(shown >= 0 && shown < messages.indexOf("interstitialDidClose()"));
    }

    @Test
    public void splashShowAndClickReachStatsOnceMainActivityStarts() {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.ixnotia.android.SplashAdActivity",
                Context.MODE_PRIVATE).edit().putBoolean("show", true).commit();
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(splash::isFinishing, 5000));
        splash.onAdClicked();
        startMainActivity();
        List<String> stats = TestSupport.logs("NativeLib");
        assertTrue(stats.contains("MeltenoSta.onAdShow(token-1001, 000123)"));
        assertTrue(stats.contains("MeltenoSta.onAdClick(token-1001, 000123)"));
    }
}
