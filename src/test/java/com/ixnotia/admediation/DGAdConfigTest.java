/*
 * Tests DGAdConfig and DGAdMediationManager against a loopback HttpServer that each test starts
 * and stops. The /config context records each If-None-Match header and answers 304 to the ETag it
 * sends, else 200 with CONFIG. Each test points DGAdConfig.setURL at a path and then drives the
 * main looper by hand. A download saves a file and an ETag that later loads in the same test read,
 * so the order of loads matters.
 */
package com.ixnotia.admediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hy.game.kxfktt.TestSupport;
import com.ixnotia.admediation.common.DGAdFileHelper;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.extent.DGS3Devices;
import com.ixnotia.admediation.type.DGAdCacheStrategy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mediation's launch and the config rules: download with ETag from a loopback server, 304, saved file, asset, versions. */
@RunWith(RobolectricTestRunner.class)
public class DGAdConfigTest {
    private static final String CONFIG = "{\"banner_1\":{\"platforms\":{\"mobrain_1\":{\"platform_app_id\":\"5001001\","
            + "\"platform_app_name\":\"kxfktt\",\"platform_code_id\":\"945999001\"}},\"options\":{},"
            + "\"countries\":{\"all\":[{\"platform\":\"mobrain_1\",\"ecpm\":10}]},\"strategies\":[{\"saturation\":1,"
            + "\"level\":1,\"start_interval\":1,\"request_interval\":1,\"loop_interval\":5,\"ad_ids\":{\"all\":[0]}}]}}";
    private HttpServer server;
    private String base;
    /**
     * Synchronized because the server's handler threads add to it while the test thread reads it.
     */
    private final List<String> ifNoneMatch = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws IOException {
        // Set first, since later calls reach preferences and file paths through
        // DGAdUtils.getContext().
        DGAdUtils.setContext(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", ex -> {
            String etag = ex.getRequestHeaders().getFirst("If-None-Match");
            // String.valueOf records a request without the header as the text "null".
            ifNoneMatch.add(String.valueOf(etag));
            if ("\"v1\"".equals(etag)) {
                ex.sendResponseHeaders(304, -1);
                ex.close();
            } else {
                ex.getResponseHeaders().add("ETag", "\"v1\"");
                respond(ex, CONFIG);
            }
        });
        // Names "Robolectric", which the launch test relies on to match the device it runs on and
        // get the Min strategy.
        server.createContext("/devices", ex -> respond(ex, "{\"devices\":[\"Robolectric\"]}"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void respond(HttpExchange ex, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Runs what is due on the main looper, without moving its clock, until cond holds. */
    private static boolean settle(BooleanSupplier cond, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // idle() runs only tasks already due and never moves the looper clock, so delayed retries
        // stay pending; the do-while checks cond at least once even when ms is 0.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    private static boolean load(DGAdConfig config) throws InterruptedException {
        final boolean[] loaded = {false};
        // The array lets the lambda set a flag; settle keeps idling until the callback has set it
        // or 5 s pass.
        config.updateConfig(c -> loaded[0] = true);
        return settle(() -> loaded[0], 5000);
    }

    @Test
    public void mediationLaunchesFromTheDownloadedConfigAndDeviceList() throws Exception {
        DGAdConfig.setURL(base + "/config");
        DGS3Devices.setURL(base + "/devices");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final DGAdMediationManager manager = DGAdMediationManager.getInstance();
        final RelativeLayout container = new RelativeLayout(activity);
        manager.setContentView(container);
        manager.onCreate(activity, null);
        manager.showBanner("banner_1", false, false);
        assertTrue(settle(() -> manager.getPlacement("banner_1") != null, 5000));
        // The device list names this model, so the mediation runs the low-end strategy.
        assertEquals(DGAdCacheStrategy.Min, DGAdConfig.getInstance().getStrategy());
        // waitFor, unlike settle, moves the looper clock 100 ms a round, so delayed work can run.
        assertTrue(TestSupport.waitFor(() -> TestSupport.logs("msdk").contains("TTBannerView.loadAd(945999001)"), 5000));
        // The banner asked for before launch shows in the container once it loads.
        assertTrue(TestSupport.waitFor(() -> container.getChildCount() == 1
                && ((ViewGroup) container.getChildAt(0)).getChildCount() > 0, 3000));
    }

    @Test
    public void downloadKeepsTheEtagAndA304LoadsTheSavedFile() throws Exception {
        DGAdConfig.setURL(base + "/config");
        DGAdConfig first = new DGAdConfig();
        assertTrue(load(first));
        assertEquals(Arrays.asList("banner_1"), Arrays.asList(first.getPlacements()));
        // The ETag from the 200 reply is stored for the next load to send.
        assertEquals("\"v1\"", DGAdUtils.getSharedPreferences().getString("DGAdConfig_ETAG", null));

        DGAdConfig second = new DGAdConfig();
        assertTrue(load(second));
        // The first request sent no header; the second sent the stored "v1" and got 304, yet still
        // reads the placement from the saved file.
        assertEquals(Arrays.asList("null", "\"v1\""), ifNoneMatch);
        assertEquals("945999001", second.getPlatforms("banner_1").optJSONObject("mobrain_1").optString("platform_code_id"));
        // The saved file is current, so no retry is scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // A never-true condition just runs due tasks for 500 ms, so any retry fired by the 31 s
        // jump has time to reach the server and be counted.
        settle(() -> false, 500);
        assertEquals(2, ifNoneMatch.size());
    }

    @Test
    public void failedDownloadFallsBackToTheSavedFileThenTheAsset() throws Exception {
        // No context matches /missing, so the server answers 404 and the config comes from the
        // bundled asset, which has more placements than CONFIG.
        DGAdConfig.setURL(base + "/missing");
        DGAdConfig fromAsset = new DGAdConfig();
        assertTrue(load(fromAsset));
        assertTrue(Arrays.asList(fromAsset.getPlacements()).containsAll(Arrays.asList(
                "banner_1", "hbanner_1", "bbanner_1", "fullscreen_1", "rewardedvideo_1", "native_1")));
        assertTrue(fromAsset.getPlacementData("rewardedvideo_1").has("subs"));

        // With a saved file present and the download still failing, the next load must take this
        // file over the asset.
        DGAdFileHelper.writeFile(DGAdFileHelper.getFilePath(DGAdUtils.getContext(), "DGAdConfig"), "{\"native_3\":{}}");
        DGAdConfig fromFile = new DGAdConfig();
        assertTrue(load(fromFile));
        assertEquals(Arrays.asList("native_3"), Arrays.asList(fromFile.getPlacements()));
    }

    @Test
    public void versionEntriesJoinThePlatformsWhenTheAppVersionIsInRange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "4.0.10";
        DGAdConfig config = new DGAdConfig();
        // Traced for 4.0.10: mobrain_5 (4.0.9 to 4.0.10) joins; mobrain_6 needs 4.0.11 or later
        // and mobrain_7 4.0.9 or earlier, so both stay out; mobrain_8 has no version and stays
        // out; mobrain_9's empty version joins the subs platforms. mobrain_5 joins only if parts
        // compare as numbers, since as text 4.0.10 sorts before 4.0.9.
        assertTrue(config.setJsonData("{'banner_1':{'platforms':{},'versions':{"
                + "'mobrain_5':{'version':{'gte':'4.0.9','lte':'4.0.10'}},'mobrain_6':{'version':{'gte':'4.0.11'}},"
                + "'mobrain_7':{'version':{'lte':'4.0.9'}},'mobrain_8':{'platform_code_id':'x'}}},"
                + "'fullscreen_1':{'platforms':{},'subs':{'platforms':{},'versions':{'mobrain_9':{'version':{}}}}}}"));
        JSONObject platforms = config.getPlatforms("banner_1");
        assertTrue(platforms.has("mobrain_5"));
        assertFalse(platforms.has("mobrain_6"));
        assertFalse(platforms.has("mobrain_7"));
        assertFalse(platforms.has("mobrain_8"));
        assertTrue(config.getPlacementData("fullscreen_1").optJSONObject("subs").optJSONObject("platforms").has("mobrain_9"));

        // A download is saved as it came, so the next app version filters it afresh.
        server.createContext("/versioned", ex -> respond(ex, "{'banner_1':{'platforms':{},'versions':{'mobrain_5':{'version':{'gte':'4.0.9'}}}}}"));
        DGAdConfig.setURL(base + "/versioned");
        DGAdConfig downloaded = new DGAdConfig();
        assertTrue(load(downloaded));
        assertTrue(downloaded.getPlatforms("banner_1").has("mobrain_5"));
        JSONObject saved = new JSONObject(DGAdFileHelper.readFile(DGAdFileHelper.getFilePath(DGAdUtils.getContext(), "DGAdConfig")));
        // On disk mobrain_5 is still only under versions, so it is absent from the saved
        // platforms.
        assertFalse(saved.getJSONObject("banner_1").getJSONObject("platforms").has("mobrain_5"));
    }
}
