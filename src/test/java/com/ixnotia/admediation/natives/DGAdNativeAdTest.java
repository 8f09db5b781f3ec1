/*
 * Runs the splash activity, follows it into the main game activity, and checks native ads end to
 * end against a loopback HTTP server that serves the ad image and counts fetches. The system
 * properties msdk.native.image and msdk.native.video steer how the next native ad loads. Messages
 * gathered by TestSupport are filtered by prefix to count shown and click reports. The test walks
 * through an image ad, a video ad, and an image ad whose image returns 404, then clears the
 * properties and stops the server.
 */
package com.ixnotia.admediation.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hy.game.kxfktt.TestSupport;
import com.ixnotia.admediation.supports.R;
import com.ixnotia.android.SplashAdActivity;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DGAdNativeAdTest {
    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /**
     * Messages are matched by prefix; callers end the prefix with a comma so a token such as tok
     * does not also match tok2.
     */
    private static List<String> messages(String prefix) {
        return TestSupport.messages().stream().filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
    }

    @Test
    public void imageAndVideoAdsRenderIntoTheMobrainLayoutAndReportOnce() throws Exception {
        AtomicInteger imageGets = new AtomicInteger(), missingGets = new AtomicInteger();
        // Port 0 lets the OS choose a free port, which is read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ad.png", exchange -> {
            imageGets.incrementAndGet();
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, PNG.length);
            exchange.getResponseBody().write(PNG);
            exchange.close();
        });
        server.createContext("/missing.png", exchange -> {
            missingGets.incrementAndGet();
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The native ad's image URL comes from this property, which is JVM-wide, so it is cleared
        // in finally.
        System.setProperty("msdk.native.image", base + "/ad.png");
        try {
            Robolectric.buildActivity(SplashAdActivity.class).setup();
            // The splash activity starts the main activity; that intent is taken from the shadow
            // application and used to build it.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            UnityPlayerNativeActivity main = Robolectric.buildActivity(UnityPlayerNativeActivity.class, intent).setup().get();
            assertTrue(TestSupport.waitFor(main::hasNativeAd, 20000));
            // The image was fetched exactly once while the ad loaded.
            assertEquals(1, imageGets.get());

            // The image ad: texts and the cached image in the mobrain layout, each whole inside the
            // game's rect; one impression and one click however often it is tapped.
            System.setProperty("msdk.native.video", "*");
            // x 0, y 300, width 320, height 150, which gives the Rect(0, 300, 320, 450) the views
            // are checked against below.
            main.setNativeAdRect(0, 300, 320, 150);
            main.showNativeAD("tok", "native_1");
            View title = main.findViewById(R.id.native_title);
            assertEquals("Stand-in ad", ((TextView) title).getText().toString());
            assertTrue(((TextView) main.findViewById(R.id.native_text)).getText().length() > 0);
            TextView cta = main.findViewById(R.id.native_cta);
            assertEquals("Open", cta.getText().toString());
            ImageView image = main.findViewById(R.id.native_main_imageView);
            assertNotNull(image.getDrawable());
            assertEquals(View.VISIBLE, image.getVisibility());
            assertTrue(TestSupport.waitFor(() -> !messages("onNativeAdShown(tok,").isEmpty(), 5000));
            for (View view : new View[]{title, main.findViewById(R.id.native_text), cta, image}) {
                Rect seen = new Rect();
                // Each visible rect must lie inside the ad rect and match the view's own size, so
                // no view is clipped.
                assertTrue(view.getGlobalVisibleRect(seen) && new Rect(0, 300, 320, 450).contains(seen)
                        && seen.width() == view.getWidth() && seen.height() == view.getHeight());
            }
            cta.performClick();
            title.performClick();
            // A plain 500 ms wait, since the condition is never true.
            TestSupport.waitFor(() -> false, 500);
            assertEquals(1, messages("onNativeAdShown(tok,").size());
            assertEquals(1, messages("onNativeAdClicked(tok,").size());
            // Showing and clicking reused the image cached at load time, with no second fetch.
            assertEquals(1, imageGets.get());

            // The next ad, loaded as a video ad, plays in the media view instead of the image.
            assertTrue(TestSupport.waitFor(main::hasNativeAd, 20000));
            main.hideNativeAD(false);
            System.clearProperty("msdk.native.video");
            // Points the next image load at the 404 path before the video ad is shown.
            System.setProperty("msdk.native.image", base + "/missing.png");
            main.showNativeAD("tok2", "native_1");
            ViewGroup media = main.findViewById(R.id.native_mediaLayout);
            assertEquals(View.VISIBLE, media.getVisibility());
            // The video content is checked through the media layout's first child, a TextView
            // reading VIDEO.
            assertEquals("VIDEO", ((TextView) media.getChildAt(0)).getText().toString());
            assertTrue(TestSupport.waitFor(() -> !messages("onNativeAdShown(tok2,").isEmpty(), 5000));

            // An image ad whose image can't be fetched never counts as loaded.
            assertTrue(TestSupport.waitFor(() -> missingGets.get() > 0, 20000));
            TestSupport.waitFor(() -> false, 1000);
            // After a further 1 s, the failed image fetch has still left no native ad loaded.
            assertFalse(main.hasNativeAd());
        } finally {
            System.clearProperty("msdk.native.image");
            System.clearProperty("msdk.native.video");
            // Stops at once, with no delay for exchanges still in progress.
            server.stop(0);
        }
    }
}
