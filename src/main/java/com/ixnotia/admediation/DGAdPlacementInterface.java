/*
 * A placement implements these calls: it builds an adapter per platform, reacts to refresh and
 * replace timers, and shows or hides its ad.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdTimer;

public interface DGAdPlacementInterface {
    DGAdAdapter buildAdapter(String platformId);

    void onRefresh(DGAdTimer timer);

    void onReplace(DGAdTimer timer);

    String currentSDKPlacementId();

    void showAD(boolean bFill);

    void hideAD();

    void showADByPlatforms(long delayTime);
}
