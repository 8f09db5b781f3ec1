/*
 * Holds one entry of a country priority list: a platform id, its eCPM and whether it belongs to a
 * subscription placement.
 */
package com.ixnotia.admediation;

import org.json.JSONObject;

public class DGAdPriority {
    private String mPlatformId;
    private float mEcpm;
    private boolean mIsSubs; // 是否为订阅拉取的优先级

    /**
     * A null input gives null. A missing "platform" gives org.json's empty-string default, and a
     * missing "ecpm" gives 0. The subscription flag starts false until `setIsSubs` is called.
     */
    public static DGAdPriority build(JSONObject jsonData) {
        if (null == jsonData)
            return null;
        DGAdPriority instance = new DGAdPriority();
        instance.mPlatformId = null;
        instance.mIsSubs = false;
        instance.mPlatformId = jsonData.optString("platform");
        instance.mEcpm = (float) jsonData.optDouble("ecpm", 0.);
        return instance;
    }

    public float getEcpm() {
        return mEcpm;
    }

    public String getPlatformId() {
        return mPlatformId;
    }

    public boolean isSubs() {
        return mIsSubs;
    }

    public void setIsSubs(boolean bIsSubs) {
        mIsSubs = bIsSubs;
    }
}
