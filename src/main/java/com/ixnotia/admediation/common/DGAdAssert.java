package com.ixnotia.admediation.common;

import android.os.Looper;

/**
 * Checks that throw while debugging. In production a failed check is only logged and the caller
 * goes on, so callers handle the failed case themselves (the factories answer null).
 */
public class DGAdAssert {
    public static void checkState(boolean expression, String message) {
        if (!expression) {
            fail(message);
        }
    }

    public static void checkNotNull(Object object) {
        if (object == null) {
            fail("unexpected null");
        }
    }

    public static void checkUiThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            fail("not on the UI thread");
        }
    }

    private static void fail(String message) {
        DGAdLog.e("DGAdAssert: %s", message);
        if (!DGAdLog.isProductionEnvironment()) {
            throw new IllegalStateException(message);
        }
    }
}
