/*
 * Checks the launcher activity under Robolectric. On a first launch it goes straight to the main
 * activity; on later launches it shows a splash ad first; and on skip, no-fill or timeout it still
 * moves on exactly once. The static flags are reset before each test so that each test starts as a
 * fresh process would, and the system properties that steer ad requests are cleared afterwards. A
 * separate test opens the privacy dialog and checks the page it loads and its close button.
 */
package com.ixnotia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.hy.game.kxfktt.R;
import com.hy.game.kxfktt.TestSupport;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashAdActivityTest {
    /**
     * The splash ad unit id that the no-fill and timeout properties are set to below.
     */
    private static final String UNIT_ID = "887000123";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        // These statics survive between tests in the same JVM, so they are reset here to match a
        // new process.
        SplashAdActivity.sLaunched = false;
        SplashAdActivity.sNativeLibDidLoad = false;
    }

    @After
    public void clearSettings() {
        System.clearProperty("msdk.nofill");
        System.clearProperty("msdk.timeout");
    }

    /** Starts the launcher activity as Android does, and runs it until it moves on. */
    private SplashAdActivity launch(boolean seenBefore) {
        // The saved flag marks an earlier launch; without it the activity goes on without loading
        // an ad.
        if (seenBefore) {
            app.getSharedPreferences(SplashAdActivity.kPreferences, Activity.MODE_PRIVATE).edit()
                    .putBoolean(SplashAdActivity.kAdShow, true).commit();
        }
        // Resolving the launcher intent from the manifest also checks that the splash activity is
        // the one Android starts.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashAdActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<SplashAdActivity> c = Robolectric.buildActivity(SplashAdActivity.class, launcher).setup();
        // Waits up to 5 s for the activity to finish; the outcome is asserted by the caller
        // through assertMainStartedOnce.
        TestSupport.waitFor(() -> c.get().isFinishing(), 5000);
        return c.get();
    }

    private void assertMainStartedOnce(Activity splash) {
        assertTrue(splash.isFinishing());
        // The first started activity must be the main one, and the next call must return null, so
        // two starts from different paths would fail the test.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityPlayerNativeActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void firstLaunchGoesStraightToMainActivity() {
        SplashAdActivity splash = launch(false);
        // An empty ad container means no ad view was added.
        assertEquals(0, ((FrameLayout) splash.findViewById(R.id.splash_ad_container)).getChildCount());
        assertMainStartedOnce(splash);
    }

    @Test
    public void laterLaunchShowsSplashAdThenMainAndReportsShowOnceStaIsChecked() {
        SplashAdActivity splash = launch(true);
        assertTrue(((FrameLayout) splash.findViewById(R.id.splash_ad_container)).getChildCount() > 0);
        assertMainStartedOnce(splash);
        // Nothing is reported to the native side before checkSta runs.
        assertTrue(TestSupport.logs("NativeLib").isEmpty());
        SplashAdActivity.checkSta();
        SplashAdActivity.checkSta();
        // Two checkSta calls still give a single show report, and that report ends with the last
        // six digits of UNIT_ID.
        assertEquals(1, TestSupport.logs("NativeLib").stream()
                .filter(m -> m.startsWith("MeltenoSta.onAdShow(") && m.endsWith(", 000123)")).count());
    }

    @Test
    public void skipLoadFailureAndTimeoutEachGoOnOnce() {
        app.getSharedPreferences(SplashAdActivity.kPreferences, Activity.MODE_PRIVATE).edit()
                .putBoolean(SplashAdActivity.kAdShow, true).commit();
        // Only create is run, so the main looper can be stepped by hand below.
        SplashAdActivity skipped = Robolectric.buildActivity(SplashAdActivity.class).create().get();
        FrameLayout container = skipped.findViewById(R.id.splash_ad_container);
        // Runs the load's answer, which shows the ad, but not the stand-in's later dismiss.
        for (int i = 0; i < 10 && container.getChildCount() == 0; i++) {
            // The bound of 10 tasks keeps the loop finite if no ad view is ever added.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(container.getChildCount() > 0 && !skipped.isFinishing());
        skipped.onAdSkip();
        assertMainStartedOnce(skipped);
        // Lets 500 ms pass so that a late close path could run; a second start would then be
        // caught by the null check.
        TestSupport.waitFor(() -> false, 500);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Load failure: the unit answers no-fill, and sLaunched is cleared again so that this
        // launch counts as fresh.
        System.setProperty("msdk.nofill", UNIT_ID);
        SplashAdActivity.sLaunched = false;
        assertMainStartedOnce(launch(true));

        System.clearProperty("msdk.nofill");
        // The no-fill property is cleared first so that only the timeout path is taken.
        System.setProperty("msdk.timeout", UNIT_ID);
        SplashAdActivity.sLaunched = false;
        assertMainStartedOnce(launch(true));
    }

    @Test
    public void privacyPolicyLoadsMetaDataPageAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpreadPrivacyPolicy.showPrivacyPolicy(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = dialog.findViewById(R.id.ppWebView);
        assertEquals("https://privacy.example/policy.html", shadowOf(page).getLastLoadedUrl());
        // Clicking the close button must dismiss the dialog.
        dialog.findViewById(R.id.pp_close_button).performClick();
        assertFalse(dialog.isShowing());
    }
}
