// Stand-in for the ad network SDK (no ad network here): a rewarded video ad. A load answers on the
// main looper with loaded then cached, or a no-fill (msdk.nofill). A show plays nothing: it reports
// shown, video completed, reward verified (the slot's reward), then closed, each posted on the main
// looper. One show per load.
package com.bytedance.msdk.api.reward;

import android.app.Activity;
import android.content.Context;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.MsdkStandIn;

public class TTRewardAd {
    private final String mUnitId;
    private AdSlot mSlot;
    private boolean mReady = false;
    private boolean mDestroyed = false;

    public TTRewardAd(Context context, String unitId) {
        mUnitId = unitId;
    }

    public void loadRewardAd(AdSlot adSlot, final TTRewardedAdLoadCallback callback) {
        MsdkStandIn.log("TTRewardAd.loadRewardAd(" + mUnitId + ")");
        mSlot = adSlot;
        final AdError noFill = MsdkStandIn.noFill(mUnitId);
        MsdkStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                if (noFill != null) {
                    callback.onRewardVideoLoadFail(noFill);
                } else {
                    mReady = true;
                    callback.onRewardVideoAdLoad();
                    callback.onRewardVideoCached();
                }
            }
        });
    }

    public boolean isReady() {
        return mReady && !mDestroyed;
    }

    public void showRewardAd(Activity activity, final TTRewardedAdListener listener) {
        if (!isReady()) {
            return;
        }
        mReady = false;
        MsdkStandIn.log("TTRewardAd.showRewardAd(" + mUnitId + ")");
        final RewardItem reward = new RewardItem(mSlot.rewardName, mSlot.rewardAmount);
        MsdkStandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedAdShow();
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
                listener.onRewardVerify(reward);
            }
        });
        MsdkStandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedAdClosed();
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mReady = false;
    }
}
