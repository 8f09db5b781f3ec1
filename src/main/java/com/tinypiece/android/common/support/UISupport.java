package com.tinypiece.android.common.support;

import android.view.View;

/**
 * Keeps the game's main view and puts it in immersive full screen.
 */
public class UISupport {
    private static UISupport sInstance = null;
    private View mMainView = null;

    public static synchronized UISupport getInstance() {
        if (sInstance == null) {
            sInstance = new UISupport();
        }
        return sInstance;
    }

    public void setMainView(View view) {
        mMainView = view;
    }

    /**
     * Hides the status and navigation bars until the user swipes them in; they hide again by
     * themselves (immersive sticky). Does nothing before setMainView. Call on the UI thread.
     */
    public void hideSystemUI() {
        if (mMainView == null) {
            return;
        }
        mMainView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
