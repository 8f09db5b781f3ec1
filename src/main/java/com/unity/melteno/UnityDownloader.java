package com.unity.melteno;

import android.app.Activity;

/**
 * The game's downloader setup: init keeps the activity downloads run in, the activity class a
 * finished download's notice opens, and that notice's icon.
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
