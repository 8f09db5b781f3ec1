package com.ixnotia.admediation.common;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Passes the activity lifecycle that DGAdMediationManager forwards on to whatever registered.
 */
public class DGAdLifecycleManager {
    public interface DGAdLifecycleListener {
        void onCreate(Activity activity);
        void onStart(Activity activity);
        void onPause(Activity activity);
        void onResume(Activity activity);
        void onStop(Activity activity);
        void onRestart(Activity activity);
        void onDestroy(Activity activity);
        /**
         * Answers whether it consumed the back press.
         */
        boolean onBackPressed(Activity activity);
    }

    private static DGAdLifecycleManager sInstance = null;
    private final ArrayList<DGAdLifecycleListener> mListeners = new ArrayList<>();

    public static synchronized DGAdLifecycleManager getInstance() {
        if (sInstance == null) {
            sInstance = new DGAdLifecycleManager();
        }
        return sInstance;
    }

    public void addLifecycleListener(DGAdLifecycleListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeLifecycleListener(DGAdLifecycleListener listener) {
        mListeners.remove(listener);
    }

    private ArrayList<DGAdLifecycleListener> listeners() {
        return new ArrayList<>(mListeners);
    }

    public void onCreate(Activity activity) {
        for (DGAdLifecycleListener listener : listeners()) {
            listener.onCreate(activity);
        }
    }

    public void onStart(Activity activity) {
        for (DGAdLifecycleListener listener : listeners()) {
            listener.onStart(activity);
        }
    }

    public void onPause(Activity activity) {
        for (DGAdLifecycleListener listener : listeners()) {
            listener.onPause(activity);
        }
    }

    public void onResume(Activity activity) {
        for (DGAdLifecycleListener listener : listeners()) {
            listener.onResume(activity);
        }
    }

    public void onStop(Activity activity) {
        for (DGAdLifecycleListener listener : listeners()) {
            listener.onStop(activity);
        }
    }

    public void onRestart(Activity activity) {
        for (DGAdLifecycleListener listener : listeners()) {
            listener.onRestart(activity);
        }
    }

    public void onDestroy(Activity activity) {
        for (DGAdLifecycleListener listener : listeners()) {
            listener.onDestroy(activity);
        }
    }

    /**
     * The first listener that consumes the press ends the round.
     */
    public boolean onBackPressed(Activity activity) {
        for (DGAdLifecycleListener listener : listeners()) {
            if (listener.onBackPressed(activity)) {
                return true;
            }
        }
        return false;
    }
}
