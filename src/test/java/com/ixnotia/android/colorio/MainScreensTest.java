/*
 * Checks the main activity's own screens: the exit dialog, the splash ad cached on pause, and the
 * guard that closes a second copy of the activity. startApp follows the real launch path. It lets
 * the launcher start the main activity on a first launch, then builds that activity from the
 * captured intent.
 */
package com.ixnotia.android.colorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.hy.game.kxfktt.TestSupport;
import com.ixnotia.android.SplashAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    /** The launcher on a first launch, then the main activity it starts. */
    private ActivityController<UnityPlayerNativeActivity> startApp() {
        Robolectric.buildActivity(SplashAdActivity.class).setup();
        // Takes the intent that the splash activity started, so the main activity is built with
        // the same intent.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(UnityPlayerNativeActivity.class, main).setup();
    }

    @Test
    public void exitDialogOkSendsAppQuitAndCancelSendsNothing() {
        UnityPlayerNativeActivity main = startApp().get();
        main.showExitConfirmDlg();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Cancel is tried first; 200 ms pass before checking that no quit message went out.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> false, 200);
        assertFalse(TestSupport.messages().contains("onAppQuit()"));

        main.showExitConfirmDlg();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // OK must send onAppQuit within one second.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> TestSupport.messages().contains("onAppQuit()"), 1000));
    }

    @Test
    public void pauseCachesSplashAdAndShowSplashAdOpensSplash() {
        ActivityController<UnityPlayerNativeActivity> c = startApp();
        // No splash ad is cached before the first pause.
        assertFalse(c.get().hasSplashAd());
        c.pause();
        // Pausing leads to a cached splash ad; the test waits up to 3 s for it.
        assertTrue(TestSupport.waitFor(() -> c.get().hasSplashAd(), 3000));
        c.resume();
        c.get().showSplashAd();
        // showSplashAd starts the splash activity from the main activity.
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(SplashAdActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSecondMainActivityOutsideTheTaskRootClosesAndKeepsTheProcess() {
        ActivityController<UnityPlayerNativeActivity> second = Robolectric.buildActivity(UnityPlayerNativeActivity.class);
        // Marked as not the task root before create, so the check made during creation sees it.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();
        assertTrue(second.get().isFinishing());
        second.destroy();
        // Destroying this copy must not end the process, as the absent log entry shows.
        assertFalse(TestSupport.logs("Cocos2dxHelper").contains("terminateProcess()"));
    }
}
