/*
 * Assigns each ad format a distinct power-of-two value and converts a raw long back to the
 * matching format through parse.
 */
package com.ixnotia.admediation.type;

public enum DGAdType {
    Unknown(0),
    Banner(1),
    Hbanner(2),
    Bbanner(4),
    Interstitial(8),
    RewardedVideo(0b10000),
    Native(0b100000),
    ;

    private final long mValue;
    private DGAdType(long v) {
        mValue = v;
    }
    public long getValue() {
        return mValue;
    }

    /**
     * Matches only exact single values: a combined mask such as 9 (Banner plus Interstitial)
     * matches no branch and yields Unknown, as does 0.
     */
    public static DGAdType parse(long v) {
        if (v == Banner.getValue()) {
            return Banner;
        } else if (v == Hbanner.getValue()) {
            return Hbanner;
        } else if (v == Bbanner.getValue()) {
            return Bbanner;
        } else if (v == Interstitial.getValue()) {
            return Interstitial;
        } else if (v == RewardedVideo.getValue()) {
            return RewardedVideo;
        } else if (v == Native.getValue()) {
            return Native;
        }
        return Unknown;
    }
}
