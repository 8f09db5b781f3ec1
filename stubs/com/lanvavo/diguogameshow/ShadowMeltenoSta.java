// Stand-in for the game's native library (its statistic module) for the Robolectric runs: binds the
// natives of MeltenoSta that the app calls, each logging its call under the tag "NativeLib". The
// other natives keep Robolectric's default (do nothing, answer 0, false or null).
package com.lanvavo.diguogameshow;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MeltenoSta.class)
public class ShadowMeltenoSta {

    // The token of an ad scene is derived from its id.
    @Implementation
    protected static String getToken(int type, int check_sum) {
        Log.i("NativeLib", "MeltenoSta.getToken(" + type + ", " + check_sum + ")");
        return "token-" + type;
    }

    @Implementation
    protected static void onAdShow(String buffer_id, String pref_ad_status) {
        Log.i("NativeLib", "MeltenoSta.onAdShow(" + buffer_id + ", " + pref_ad_status + ")");
    }

    @Implementation
    protected static void onAdClick(String buffer_id, String pref_ad_status) {
        Log.i("NativeLib", "MeltenoSta.onAdClick(" + buffer_id + ", " + pref_ad_status + ")");
    }
}
