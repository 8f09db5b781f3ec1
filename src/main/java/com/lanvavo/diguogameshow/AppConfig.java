package com.lanvavo.diguogameshow;

// The app config that the Melteno house-ad module caches (MeltenoGameShow.cacheAppConfig).
public class AppConfig {

    // how long the house banner is shown, read from the cached app config.
    public static native float getHBannerShowTime();
}
