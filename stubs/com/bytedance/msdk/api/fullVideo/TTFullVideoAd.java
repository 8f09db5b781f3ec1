// Stand-in for the ad network SDK (no ad network here): a full-screen video ad. A load answers on
// the main looper with loaded then cached, or a no-fill (msdk.nofill). A show plays nothing: it
// reports shown, video completed, then closed, each posted on the main looper. One show per load.
package com.bytedance.msdk.api.fullVideo;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.MsdkStandIn;

public class TTFullVideoAd {
    private final String mUnitId;
    private boolean mReady = false;
    private boolean mDestroyed = false;

    public TTFullVideoAd(Activity activity, String unitId) {
        mUnitId = unitId;
    }

    public void loadFullAd(AdSlot adSlot, final TTFullVideoAdLoadCallback callback) {
        MsdkStandIn.log("TTFullVideoAd.loadFullAd(" + mUnitId + ")");
        final AdError noFill = MsdkStandIn.noFill(mUnitId);
        MsdkStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                if (noFill != null) {
                    callback.onFullVideoLoadFail(noFill);
                } else {
                    mReady = true;
                    callback.onFullVideoAdLoad();
                    callback.onFullVideoCached();
                }
            }
        });
    }

    public boolean isReady() {
        return mReady && !mDestroyed;
    }

    public void showFullAd(Activity activity, final TTFullVideoAdListener listener) {
        if (!isReady()) {
            return;
        }
        mReady = false;
        MsdkStandIn.log("TTFullVideoAd.showFullAd(" + mUnitId + ")");
        MsdkStandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onFullVideoAdShow();
            }
        });
        MsdkStandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
            }
        });
        MsdkStandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onFullVideoAdClosed();
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mReady = false;
    }
}
