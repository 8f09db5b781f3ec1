/*
 * Checks the cross-promotion banner and the house interstitial on a running main activity. The
 * banner is fed a JSON item, shown, stepped through its descriptions by advancing the main looper,
 * clicked and hidden. It is then fed a broken item. shownTexts walks the view tree to collect the
 * texts a user would see. The interstitial test reads the messages sent to the game and checks
 * their order.
 */
package com.lanvavo.diguogameshow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hy.game.kxfktt.TestSupport;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The cross-promotion banner and the house ads. */
@RunWith(RobolectricTestRunner.class)
public class MeltenoGameShowTest {
    /**
     * With desc_interval 1.5 and two descriptions, the banner starts on "Fun" and switches to
     * "Free" after 1500 ms of looper time; c_native_img_url points at a path that does not exist.
     */
    private static final String ITEM = "{\"package\":\"com.example.puzzle\",\"icon_url\":\"https://img.example/p.png\","
            + "\"store_url\":\"https://store.example/p\",\"name\":\"Puzzle Land\",\"c_tag\":7,"
            + "\"c_native_img_url\":\"/nonexistent/p.png\",\"button\":\"Play\","
            + "\"descriptions\":[\"Fun\",\"Free\"],\"desc_interval\":1.5}";

    private static UnityPlayerNativeActivity startMainActivity() {
        return Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
    }

    /** The texts the user sees in a view tree. */
    private static List<String> shownTexts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not shown contributes nothing, and neither do its children.
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView) {
            // TextView subclasses such as buttons count too, so a button label is collected.
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                // Recurses depth-first in child order.
                out.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void bannerShowsItemTurnsDescriptionsReportsClickAndDetachesAndInvalidItemShowsNothing() {
        startMainActivity();
        // The module's activity: the main activity that ADSupport first met in this test class.
        FGBannerView banner = FGBannerView.getInstance(MeltenoGameShow.getMainActivity());
        FGBannerShower.setItem(ITEM);
        FGBannerShower.show();
        assertTrue(banner.isShown());
        assertTrue(shownTexts(banner).contains("Puzzle Land"));
        assertTrue(shownTexts(banner).contains("Fun"));

        // Advances the main looper clock by 1.5 s, one desc_interval, so the description turns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(shownTexts(banner).contains("Free"));

        banner.performClick();
        // The click is reported with the item's package, icon URL, store URL, c_tag, name and
        // button text, in that order.
        assertTrue(TestSupport.logs("NativeLib").contains("FGBannerShower.onClick(com.example.puzzle, "
                + "https://img.example/p.png, https://store.example/p, 7, Puzzle Land, Play)"));

        FGBannerShower.hide(true);
        // Hiding with true detaches the banner from its parent.
        assertNull(banner.getParent());

        // A cut-off JSON item: the banner still shows, but with no texts.
        FGBannerShower.setItem("{\"package\":");
        FGBannerShower.show();
        assertTrue(banner.isShown());
        assertTrue(shownTexts(banner).isEmpty());
        // performClick returns false when no click listener is set, so the broken item leaves the
        // banner without one.
        assertFalse(banner.performClick());
    }

    @Test
    public void houseInterstitialReportsShowThenClose() {
        UnityPlayerNativeActivity activity = startMainActivity();
        activity.showMeltenoInterstitial();
        assertTrue(TestSupport.waitFor(() -> TestSupport.messages().contains("interstitialDidClose()"), 2000));
        List<String> messages = TestSupport.messages();
        int shown = messages.indexOf("interstitialDidShow(interstitial)");
        // The show message must exist and come before the close message.
        assertTrue(shown >= 0 && shown < messages.indexOf("interstitialDidClose()"));
    }
}
