package com.hy.game.kxfktt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.extent.DGS3Devices;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared by the tests: runs the paused main looper while real threads (Volley, downloads) work. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Advances the main looper 100 ms at a time until cond holds or ms of real time pass. */
    public static boolean waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * Points the config and device-list downloads at a loopback server that answers 404, so the
     * mediation launches from the bundled assets/ecpm.json.
     */
    public static void downloadsAnswer404() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        DGAdConfig.setURL(base + "/config.json");
        DGS3Devices.setURL(base + "/devices.json");
    }

    /** The messages logged under a tag, oldest first ("UnityMessenger", "NativeLib"). */
    public static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    /** The UnityMessenger messages so far, each as "method(arg, arg)". */
    public static List<String> messages() {
        return logs("UnityMessenger");
    }
}
