package com.ixnotia.admediation;

/**
 * What listeners learn of an ad: the adapter's platform id, copied when the info is made (the
 * adapter may be invalidated later).
 */
public class DGAdInfo {
    private final String mPlatformId;

    public DGAdInfo(DGAdAdapter adapter) {
        this(adapter, null);
    }

    public DGAdInfo(DGAdAdapter adapter, Object adInfo) {
        mPlatformId = adapter.getPlatformId();
    }

    public String getPlatformId() {
        return mPlatformId;
    }
}
