package com.cocos2d.melteno.template;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The game's shared handles: the main activity (set in its onCreate), its context and a handler on
 * the main looper. The activity reports its pauses here; nothing in this build reads them.
 */
public class Utils {
    private static Activity sActivity = null;
    private static Handler sHandler = null;

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static Context getContext() {
        return sActivity;
    }

    public static synchronized Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    public static void setAppPaused(boolean paused) {
    }
}
