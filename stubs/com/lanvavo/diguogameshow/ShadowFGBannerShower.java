// Stand-in for the game's native library (its cross-promotion module) for the Robolectric runs:
// binds the native FGBannerShower.onClick, which logs its call under the tag "NativeLib".
package com.lanvavo.diguogameshow;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FGBannerShower.class)
public class ShadowFGBannerShower {

    @Implementation
    protected static void onClick(String appPackage, String imageURL, String storeURL, int tag, String name, String button) {
        Log.i("NativeLib", "FGBannerShower.onClick(" + appPackage + ", " + imageURL + ", " + storeURL + ", "
                + tag + ", " + name + ", " + button + ")");
    }
}
