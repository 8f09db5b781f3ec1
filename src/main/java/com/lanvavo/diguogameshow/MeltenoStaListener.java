package com.lanvavo.diguogameshow;

/**
 * Receives what the Melteno statistic module reports through MeltenoSta (set with
 * MeltenoSta.setListener).
 */
public interface MeltenoStaListener {

    // network info is available.
    void onNetworkInfo(String info);

    // ip info is available.
    void onIP(String ip, String country, boolean proxy);
}
