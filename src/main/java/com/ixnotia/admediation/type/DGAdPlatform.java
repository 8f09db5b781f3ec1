/*
 * Gives each ad platform its own single-bit flag, so several platforms can be packed into one long
 * mask, and isPlatformHit tests whether this platform's bit is set in such a mask.
 */
package com.ixnotia.admediation.type;

public enum DGAdPlatform {
    Unknown(0),
    Adsense(1),
    Facebook(2),
    IronSource(4),
    Tapjoy(8),
    Mopub(0b10000),
    Unity(0b100000),
    Vungle(0b1000000),
    Chartboost(0b10000000),
    Mmedia(0b100000000),
    Adcolony(0b1000000000),
    MobVista(0b10000000000),
    Tencent(0b100000000000),
    Inmobi(0b1000000000000),
    IronSource2(0b10000000000000),
    AppLovin(0b100000000000000),
    Toutiao(0b1000000000000000),
    TopOn(0b10000000000000000),
    Mobrain(0b100000000000000000),
    ;

    private final long mValue;
    private DGAdPlatform(long v) {
        mValue = v;
    }
    public long getValue() {
        return mValue;
    }

    /**
     * Unknown has value 0, so it never reports a hit for any mask.
     */
    public boolean isPlatformHit(long platforms) {
        return (platforms & mValue) != 0;
    }
}
