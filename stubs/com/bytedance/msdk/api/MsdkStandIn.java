// Stand-in for the ad network SDK (no ad network here): the settings and the main-looper posting
// that the stand-in's ad classes share. Settings are Java system properties read at each load:
// msdk.nofill, msdk.timeout, msdk.native.video = comma-separated unit ids or "*";
// msdk.native.image = the URL native image ads give (unset: none).
package com.bytedance.msdk.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class MsdkStandIn {
    public static final String TAG = "msdk";
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    private MsdkStandIn() {
    }

    /** True when the comma-separated list in system property prop names unitId, or is "*". */
    public static boolean listed(String prop, String unitId) {
        String value = System.getProperty(prop);
        if (value == null) {
            return false;
        }
        for (String item : value.split(",")) {
            item = item.trim();
            if (item.equals("*") || item.equals(unitId)) {
                return true;
            }
        }
        return false;
    }

    /** The no-fill error a load answers when msdk.nofill lists its unit id, else null. */
    public static AdError noFill(String unitId) {
        return listed("msdk.nofill", unitId) ? new AdError(AdError.ERROR_CODE_NO_AD, "no fill: " + unitId) : null;
    }

    public static void post(Runnable r) {
        sMain.post(r);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
