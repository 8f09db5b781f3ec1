// Stand-in for the ad network SDK (no ad network here): a banner. A load answers on the main
// looper with a fill (a plain coloured "AD" view of the slot's banner size: 3 is 300x250 dp, else
// 320x50 dp) or a no-fill (msdk.nofill). The banner reports shown once the loaded view is attached
// to a window, and a click when it is tapped. The SDK's own rotation (setRefreshTime) is not
// simulated.
package com.bytedance.msdk.api.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.MsdkStandIn;

public class TTBannerView {
    private final Context mContext;
    private final String mUnitId;
    private TTAdBannerListener mListener;
    private View mBannerView;
    private boolean mShown = false;
    private boolean mDestroyed = false;

    public TTBannerView(Context context, String unitId) {
        mContext = context;
        mUnitId = unitId;
    }

    public void setRefreshTime(int seconds) {
    }

    public void setAllowShowCloseBtn(boolean allow) {
    }

    public void setTTAdBannerListener(TTAdBannerListener listener) {
        mListener = listener;
    }

    public void loadAd(final AdSlot adSlot, final TTAdBannerLoadCallBack callback) {
        MsdkStandIn.log("TTBannerView.loadAd(" + mUnitId + ")");
        final AdError noFill = MsdkStandIn.noFill(mUnitId);
        MsdkStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                if (noFill != null) {
                    callback.onAdFailedToLoad(noFill);
                } else {
                    mBannerView = createView(adSlot.bannerSize);
                    callback.onAdLoaded();
                }
            }
        });
    }

    private View createView(int bannerSize) {
        float density = mContext.getResources().getDisplayMetrics().density;
        boolean box = bannerSize == 3;
        TextView view = new TextView(mContext);
        view.setLayoutParams(new ViewGroup.LayoutParams((int) (density * (box ? 300 : 320)), (int) (density * (box ? 250 : 50))));
        view.setText("AD");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x20, 0x70, 0xC0));
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mDestroyed && mListener != null) {
                    mListener.onAdClicked();
                }
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (mShown) {
                    return;
                }
                mShown = true;
                MsdkStandIn.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mDestroyed && mListener != null) {
                            MsdkStandIn.log("TTBannerView shown(" + mUnitId + ")");
                            mListener.onAdShow();
                        }
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }

    /** The loaded banner's view; null before a load has filled. */
    public View getBannerView() {
        return mBannerView;
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
        mBannerView = null;
    }
}
