package com.ixnotia.admediation;

import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

/**
 * What listeners learn of an ad: the adapter's facts, copied when the info is made (the adapter
 * may be invalidated later), and the network's own ad info when there is one.
 */
public class DGAdInfo {
    private final String mPlatformId;
    private final DGAdPlatform mPlatform;
    private final DGAdType mAdType;
    private final String mSdkPlacementId;
    private final boolean mIsSubs;
    private final Object mAdInfo;

    public DGAdInfo(DGAdAdapter adapter) {
        this(adapter, null);
    }

    public DGAdInfo(DGAdAdapter adapter, Object adInfo) {
        mPlatformId = adapter.getPlatformId();
        mPlatform = adapter.getPlatform();
        mAdType = adapter.getAdType();
        mSdkPlacementId = adapter.sdkPlacementId();
        mIsSubs = adapter.getIsSubs();
        mAdInfo = adInfo;
    }

    public String getPlatformId() {
        return mPlatformId;
    }

    public DGAdPlatform getPlatform() {
        return mPlatform;
    }

    public DGAdType getAdType() {
        return mAdType;
    }

    public String getSdkPlacementId() {
        return mSdkPlacementId;
    }

    public boolean isSubs() {
        return mIsSubs;
    }

    public Object getAdInfo() {
        return mAdInfo;
    }
}
