package com.ixnotia.admediation.common;

import android.net.NetworkInfo;

public interface DGAdNetworkListener {
    /**
     * info is null when there is no active network.
     */
    void onNetworkStatusDidChange(NetworkInfo info);
}
