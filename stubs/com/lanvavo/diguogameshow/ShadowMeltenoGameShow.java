// Stand-in for the game's native library (its house-ad module) for the Robolectric runs: binds the
// natives of MeltenoGameShow, each logging its call under the tag "NativeLib". Once started it has
// a house interstitial; showing it (when the delegate agrees) reports display, then close, on the
// main looper through MeltenoGameShow's callback methods. This machine has no config server, so the
// cached app config is empty and AppConfig answers its defaults.
package com.lanvavo.diguogameshow;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(MeltenoGameShow.class)
public class ShadowMeltenoGameShow {
    static final String INTERSTITIAL_PLACEMENT = "interstitial";

    private static boolean sStarted;
    private static JSONObject sAppConfig;

    @Resetter
    public static void reset() {
        sStarted = false;
        sAppConfig = null;
    }

    // The cached app config, empty before cacheAppConfig.
    static JSONObject appConfig() {
        return null != sAppConfig ? sAppConfig : new JSONObject();
    }

    @Implementation
    protected static void start() {
        Log.i("NativeLib", "MeltenoGameShow.start()");
        sStarted = true;
    }

    @Implementation
    protected static void cacheAppConfig() {
        Log.i("NativeLib", "MeltenoGameShow.cacheAppConfig()");
        sAppConfig = new JSONObject();
    }

    @Implementation
    protected static void onPause() {
        Log.i("NativeLib", "MeltenoGameShow.onPause()");
    }

    @Implementation
    protected static void onResume() {
        Log.i("NativeLib", "MeltenoGameShow.onResume()");
    }

    @Implementation
    protected static boolean hasInterstitial() {
        Log.i("NativeLib", "MeltenoGameShow.hasInterstitial()");
        return sStarted;
    }

    @Implementation
    protected static void showInterstitial() {
        Log.i("NativeLib", "MeltenoGameShow.showInterstitial()");
        if (!sStarted || !MeltenoGameShow.shouldDisplayInterstitial()) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                MeltenoGameShow.didDisplayInterstitial(INTERSTITIAL_PLACEMENT);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                MeltenoGameShow.didCloseInterstitial();
            }
        });
    }
}
