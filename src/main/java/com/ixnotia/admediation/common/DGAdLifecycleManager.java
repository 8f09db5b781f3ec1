package com.ixnotia.admediation.common;

import android.app.Activity;

/**
 * Receives the activity lifecycle that DGAdMediationManager forwards. Nothing in this build
 * listens to it, so the calls do nothing and a back press is never consumed.
 */
public class DGAdLifecycleManager {
    private static DGAdLifecycleManager sInstance = null;

    public static synchronized DGAdLifecycleManager getInstance() {
        if (sInstance == null) {
            sInstance = new DGAdLifecycleManager();
        }
        return sInstance;
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public boolean onBackPressed(Activity activity) {
        return false;
    }
}
