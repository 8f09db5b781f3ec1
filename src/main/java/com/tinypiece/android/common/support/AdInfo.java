package com.tinypiece.android.common.support;

/**
 * What the game is told about an ad event: the token of the placement that showed it and the
 * DGAdPlatform value of the network that served it (0 when unknown).
 */
public class AdInfo {
    public String token;
    public int platform;

    public AdInfo(String token, int platform) {
        this.token = token;
        this.platform = platform;
    }
}
