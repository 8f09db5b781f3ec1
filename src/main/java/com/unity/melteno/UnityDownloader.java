package com.unity.melteno;

import android.app.Activity;

/**
 * The game's downloader setup: the activity it runs in, the activity class a finished download
 * opens, and the icon its notices show.
 */
public class UnityDownloader {
    private static Activity sActivity = null;
    private static Class<?> sActivityClass = null;
    private static int sIcon = 0;

    public static void init(Activity activity, Class<?> activityClass, int icon) {
        sActivity = activity;
        sActivityClass = activityClass;
        sIcon = icon;
    }
}
