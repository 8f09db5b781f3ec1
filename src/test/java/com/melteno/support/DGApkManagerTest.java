/*
 * Exercises the APK download manager against a local HTTP server, with both the fallback
 * downloader and the system DownloadManager. Before each test, the three singletons' mInstance
 * fields are cleared by reflection and a fresh server starts on a free loopback port. Its handler
 * serves a fixed 100000-byte body, answers 404 for missing.apk, and holds slow.apk after its first
 * 1000 bytes until release counts down. fallbackManager disables the system downloader and records
 * listener callbacks into events. The tests then check status, stored records, files in the app's
 * download directory and the install intent that follows.
 */
package com.melteno.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.hy.game.kxfktt.TestSupport;
import com.ixnotia.android.colorio.UnityPlayerNativeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DGApkManagerTest {
    /**
     * Filled below with i % 251, so each byte depends on its position and a lost or shifted chunk
     * changes the contents; for example, byte 251 is 0 and byte 252 is 1.
     */
    private static final byte[] BODY = new byte[100000];
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds slow.apk after its first 1000 bytes; it is counted down in the cancel test and again
     * in tearDown, so the server thread does not sit out its full 10 s.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private final List<String> events = new ArrayList<>();
    private HttpServer server;

    static {
        for (int i = 0; i < BODY.length; i++) {
            BODY[i] = (byte) (i % 251);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Nulling each singleton's mInstance makes getInstance build a new object, so records and
        // listeners from an earlier test do not carry over.
        for (Class<?> c : new Class<?>[] {DGApkManager.class, DGDownloadManager.class, DGDownloadManagerEx.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Port 0 lets the system pick a free port, which url reads back; a backlog of 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool keeps a held slow.apk response from blocking the other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("missing.apk")) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                // The full length is announced up front, so a download stopped part-way is short
                // of the declared size.
                exchange.sendResponseHeaders(200, BODY.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    // The first 1000 bytes are flushed at once, so the client can report progress
                    // before slow.apk is held.
                    out.write(BODY, 0, 1000);
                    out.flush();
                    if (path.endsWith("slow.apk")) {
                        // await gives up after 10 s without a release, and the rest of the body is
                        // still written.
                        release.await(10, TimeUnit.SECONDS);
                    }
                    out.write(BODY, 1000, BODY.length - 1000);
                } catch (InterruptedException ignored) {
                }
            }
            // Closed on both the 404 and the 200 paths.
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        release.countDown();
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
    }

    /** Makes the system DownloadManager enabled or disabled, the way DGDownloadManager.canDownload reads it. */
    private void systemDownloader(boolean enabled) {
        PackageInfo info = new PackageInfo();
        info.packageName = DGDownloadManager.DOWNLOAD_COMPONENT;
        // The package is installed first so that setApplicationEnabledSetting has a package to
        // change.
        shadowOf(app.getPackageManager()).installPackage(info);
        app.getPackageManager().setApplicationEnabledSetting(DGDownloadManager.DOWNLOAD_COMPONENT, enabled
                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
    }

    /** The fallback downloader, its callbacks recorded in events. */
    private DGApkManager fallbackManager() {
        systemDownloader(false);
        DGApkManager manager = DGApkManager.getInstance(app);
        manager.setListener(new DGApkManager.Listener() {
            // Each callback is stored as kind plus file name, e.g. "completed done.apk", which the
            // tests search for.
            public void onDownloadCompleted(DGDownloadInfo info) { events.add("completed " + info.fileName); }
            public void onDownloadFailed(DGDownloadInfo info) { events.add("failed " + info.fileName); }
            public void onDownloadProgress(DGDownloadInfo info, int soFar, int total) { events.add("progress " + info.fileName); }
        });
        return manager;
    }

    private File downloaded(String name) {
        // The app's own downloads directory; downloaded("") is the directory itself.
        return new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), name);
    }

    private Intent nextView() {
        Intent intent;
        // Drains started intents in order and skips those that are not ACTION_VIEW, so other
        // started activities cannot hide the install intent; returns null once the queue is empty.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void downloadThroughMainActivityReportsAndInstallsByContentUri() throws Exception {
        systemDownloader(false);
        UnityPlayerNativeActivity main = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        DGApkManager manager = DGApkManager.getInstance(main);
        assertTrue(manager.addDownload(DGDownloadInfo.withApk(url("game.apk"), "game.apk")));

        assertTrue(TestSupport.waitFor(() -> TestSupport.messages().contains("onDownloadCompleted(game.apk)"), 10000));
        // Progress is reported at 100000 of 100000, the whole body.
        assertTrue(TestSupport.messages().contains("onDownloadProgress(game.apk, 100000, 100000)"));
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, manager.getStatus("game.apk"));
        assertEquals(downloaded("game.apk").getAbsolutePath(), manager.getDownloadPath("game.apk"));

        Intent install = nextView();
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        // The APK is handed over by a content URI under the app's provider authority.
        assertEquals("content", uri.getScheme());
        assertEquals("com.hy.game.kxfktt.provider", uri.getAuthority());
        try (InputStream in = main.getContentResolver().openInputStream(uri)) {
            // Reading back through the resolver must give exactly BODY.
            assertArrayEquals(BODY, in.readAllBytes());
        }
    }

    @Test
    public void notFoundReportsFailureAndLeavesNoFile() {
        DGApkManager manager = fallbackManager();
        manager.addDownload(DGDownloadInfo.withApk(url("missing.apk"), "missing.apk"));

        assertTrue(TestSupport.waitFor(() -> events.contains("failed missing.apk"), 10000));
        assertFalse(events.contains("completed missing.apk"));
        assertEquals(DownloadManager.STATUS_FAILED, manager.getStatus("missing.apk"));
        // A failed download has no path and no install intent.
        assertNull(manager.getDownloadPath("missing.apk"));
        assertNull(nextView());
    }

    @Test
    public void cancelRemovesFileAndRecordAndStopsRunningDownload() {
        DGApkManager manager = fallbackManager();
        manager.addDownload(DGDownloadInfo.withApk(url("done.apk"), "done.apk"));
        assertTrue(TestSupport.waitFor(() -> events.contains("completed done.apk"), 10000));
        assertTrue(downloaded("done.apk").exists());
        manager.cancelDownload("done.apk");
        assertFalse(downloaded("done.apk").exists());
        // Cancelling a finished download removes both the file and the JSON record; -1 is the
        // status of a name with no record.
        assertFalse(manager.getJsonData().has("done.apk"));
        assertEquals(-1, manager.getStatus("done.apk"));

        manager.addDownload(DGDownloadInfo.withApk(url("slow.apk"), "slow.apk"));
        assertTrue(TestSupport.waitFor(() -> events.contains("progress slow.apk"), 10000));
        // The progress event comes after the first 1000 bytes while the server holds the rest, so
        // the download is still running.
        assertEquals(DownloadManager.STATUS_RUNNING, manager.getStatus("slow.apk"));
        manager.cancelDownload("slow.apk");
        assertEquals(-1, manager.getStatus("slow.apk"));
        // The server is released only after the cancel, so the rest of the body arrives once the
        // record is already gone.
        release.countDown();
        File dir = downloaded("").getAbsoluteFile();
        // Waits until the directory is empty, then another 500 ms to catch any late completion or
        // failure callback.
        assertTrue(TestSupport.waitFor(() -> dir.list().length == 0, 10000));
        TestSupport.waitFor(() -> false, 500);
        assertFalse(events.contains("completed slow.apk") || events.contains("failed slow.apk"));
    }

    @Test
    public void removeByExpiresDropsOldRecordsOnly() throws Exception {
        DGApkManager manager = fallbackManager();
        manager.addDownload(DGDownloadInfo.withApk(url("old.apk"), "old.apk"));
        manager.addDownload(DGDownloadInfo.withApk(url("new.apk"), "new.apk"));
        assertTrue(TestSupport.waitFor(() -> events.contains("completed old.apk") && events.contains("completed new.apk"), 10000));
        // Backdates old.apk's record by two days (2 * 86400000 ms); new.apk keeps its fresh time.
        manager.getJsonData().getJSONObject("old.apk").put(DGApkManager.K_DATE, System.currentTimeMillis() - 2 * 86400000L);

        // With a one-day limit, old.apk at two days old loses its record and file, while new.apk
        // stays.
        manager.removeByExpires(86400000L);
        assertFalse(manager.getJsonData().has("old.apk"));
        assertFalse(downloaded("old.apk").exists());
        assertTrue(manager.getJsonData().has("new.apk"));
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, manager.getStatus("new.apk"));
        assertTrue(downloaded("new.apk").exists());
    }

    @Test
    public void systemDownloaderEnqueuesInfoSettingsOnceWhileRunningAndInstallsWhenDone() {
        systemDownloader(true);
        DGApkManager manager = DGApkManager.getInstance(app);
        // setVisible(false), the title and overRoaming are set so the enqueued request's fields
        // can be checked against them.
        DGDownloadInfo info = DGDownloadInfo.withApk(url("sys.apk"), "sys.apk").setVisible(false);
        info.title = "Game";
        info.overRoaming = false;
        assertTrue(manager.addDownload(info));

        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(dm);
        assertEquals(1, shadow.getRequestCount());
        long id = manager.getId("sys.apk");
        // The id the manager stored for the name is used to look up the enqueued request.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(id));
        assertEquals(Uri.parse(url("sys.apk")), request.getUri());
        assertEquals("application/vnd.android.package-archive", request.getMimeType().toString());
        assertEquals("Game", request.getTitle().toString());
        // setVisible(false) hides both the notification and the entry in the downloads UI.
        assertEquals(DownloadManager.Request.VISIBILITY_HIDDEN, request.getNotificationVisibility());
        assertFalse(request.getVisibleInDownloadsUi());
        assertFalse(request.getAllowedOverRoaming());
        // The destination is the same file path that the fallback downloader writes.
        assertEquals(Uri.fromFile(downloaded("sys.apk")), request.getDestination());

        request.setStatus(DownloadManager.STATUS_RUNNING);
        // While the request is running, a repeat addDownload is accepted but enqueues nothing and
        // keeps the same id.
        assertTrue(manager.addDownload(info));
        assertEquals(1, shadow.getRequestCount());
        assertEquals(id, manager.getId("sys.apk"));

        request.setStatus(DownloadManager.STATUS_FAILED);
        // After a failure, a repeat addDownload gives the name a new id, while the shadow's
        // request count stays at one.
        assertTrue(manager.addDownload(info));
        assertEquals(1, shadow.getRequestCount());
        long newId = manager.getId("sys.apk");
        assertTrue(newId != id);

        shadowOf(shadow.getRequest(newId)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Sends the completion broadcast for the new id, then idles the main looper so the
        // receiver runs.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, newId));
        shadowOf(Looper.getMainLooper()).idle();
        // The install intent carries the URI that the system downloader reports for that id.
        assertEquals(dm.getUriForDownloadedFile(newId), nextView().getData());
    }
}
