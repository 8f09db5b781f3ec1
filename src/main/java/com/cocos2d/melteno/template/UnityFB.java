package com.cocos2d.melteno.template;

import android.content.Intent;

/**
 * Wraps the game's sign-in SDK, which this build does not contain: its calls do nothing here.
 */
public class UnityFB {
    private static UnityFB sInstance = null;

    public static synchronized UnityFB getInstance() {
        if (sInstance == null) {
            sInstance = new UnityFB();
        }
        return sInstance;
    }

    // No sign-in SDK to start.
    public void onCreate() {
    }

    // No sign-in SDK to hand the result to.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
