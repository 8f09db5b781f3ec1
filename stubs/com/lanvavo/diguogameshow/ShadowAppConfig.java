// Stand-in for the game's native library (the app config of its house-ad module) for the
// Robolectric runs: AppConfig's natives read the config that ShadowMeltenoGameShow cached, each
// logging its call under the tag "NativeLib".
package com.lanvavo.diguogameshow;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AppConfig.class)
public class ShadowAppConfig {

    // 0 (no house banner time) while the cached config has no value.
    @Implementation
    protected static float getHBannerShowTime() {
        Log.i("NativeLib", "AppConfig.getHBannerShowTime()");
        return (float) ShadowMeltenoGameShow.appConfig().optDouble("hbanner_show_time", 0);
    }
}
