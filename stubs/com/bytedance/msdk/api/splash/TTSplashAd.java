// Stand-in for the ad network SDK (no ad network here): a splash ad. A load answers on the main
// looper: a fill, a no-fill (msdk.nofill) or a load timeout (msdk.timeout). showAd puts a plain
// "AD" view into the container and reports shown, then dismissed; a tap on it reports a click.
package com.bytedance.msdk.api.splash;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.MsdkStandIn;

public class TTSplashAd {
    private final String mUnitId;
    private boolean mLoaded = false;
    private boolean mDestroyed = false;
    private TTSplashAdListener mListener;

    public TTSplashAd(Activity activity, String unitId) {
        mUnitId = unitId;
    }

    /**
     * timeoutMs is ignored in this stub, which times out only when msdk.timeout lists the unit,
     * and at once; the SDK fails the load after timeoutMs passes.
     */
    public void loadAd(AdSlot adSlot, final TTSplashAdLoadCallback callback, int timeoutMs) {
        MsdkStandIn.log("TTSplashAd.loadAd(" + mUnitId + ")");
        final AdError noFill = MsdkStandIn.noFill(mUnitId);
        final boolean timeout = MsdkStandIn.listed("msdk.timeout", mUnitId);
        MsdkStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                if (timeout) {
                    callback.onAdLoadTimeout();
                } else if (noFill != null) {
                    callback.onSplashAdLoadFail(noFill);
                } else {
                    mLoaded = true;
                    callback.onSplashAdLoadSuccess();
                }
            }
        });
    }

    public void setTTAdSplashListener(TTSplashAdListener listener) {
        mListener = listener;
    }

    public void showAd(ViewGroup container) {
        if (!mLoaded || mDestroyed || container == null) {
            return;
        }
        mLoaded = false;
        MsdkStandIn.log("TTSplashAd.showAd(" + mUnitId + ")");
        TextView view = new TextView(container.getContext());
        view.setText("AD");
        view.setTextSize(48);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x30, 0x50, 0x90));
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mDestroyed && mListener != null) {
                    mListener.onAdClicked();
                }
            }
        });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        MsdkStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    mListener.onAdShow();
                }
            }
        });
        // Dismiss comes right after shown, with no display time or skip countdown, unlike the
        // SDK's splash.
        MsdkStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    mListener.onAdDismiss();
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }
}
