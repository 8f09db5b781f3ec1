// Stand-in for the ad network SDK (no ad network here): loads native ads. A load answers on the
// main looper with the slot's count of ads (at least one), or a no-fill (msdk.nofill). Unit ids in
// msdk.native.video give video ads; image ads give msdk.native.image as their image (unset: none).
package com.bytedance.msdk.api.nativeAd;

import android.content.Context;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.MsdkStandIn;

import java.util.ArrayList;
import java.util.List;

public class TTUnifiedNativeAd {
    private final Context mContext;
    private final String mUnitId;
    private boolean mDestroyed = false;

    public TTUnifiedNativeAd(Context context, String unitId) {
        mContext = context;
        mUnitId = unitId;
    }

    public void loadAd(AdSlot adSlot, final TTNativeAdLoadCallback callback) {
        MsdkStandIn.log("TTUnifiedNativeAd.loadAd(" + mUnitId + ")");
        final AdError noFill = MsdkStandIn.noFill(mUnitId);
        final boolean video = MsdkStandIn.listed("msdk.native.video", mUnitId);
        final String imageUrl = System.getProperty("msdk.native.image");
        final int count = Math.max(1, adSlot.adCount);
        MsdkStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                if (noFill != null) {
                    callback.onAdLoadedFial(noFill);
                    return;
                }
                List<TTNativeAd> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ads.add(new TTNativeAd(mContext, mUnitId, video, video ? null : imageUrl));
                }
                callback.onAdLoaded(ads);
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
    }
}
