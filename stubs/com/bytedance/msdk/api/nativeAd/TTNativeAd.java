// Stand-in for the ad network SDK (no ad network here): one native ad with fixed texts. registerView
// puts a plain "VIDEO" view into the binder's media view (video ads), reports shown once the
// container is attached to a window, and a click when a registered view is tapped.
package com.bytedance.msdk.api.nativeAd;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.msdk.api.MsdkStandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TTNativeAd {
    /** Image mode of a large image ad; 5 is a video ad. */
    public static final int IMAGE_MODE_LARGE_IMG = 3;
    public static final int IMAGE_MODE_VIDEO = 5;

    private final Context mContext;
    private final String mUnitId;
    private final boolean mVideo;
    private final String mImageUrl;
    private TTNativeAdListener mListener;
    private View mContainer;
    private final List<View> mClickViews = new ArrayList<>();
    private boolean mShown = false;
    private boolean mDestroyed = false;

    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mDestroyed && mListener != null) {
                MsdkStandIn.log("TTNativeAd clicked(" + mUnitId + ")");
                mListener.onAdClick();
            }
        }
    };

    private final View.OnAttachStateChangeListener mAttach = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            reportShown();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };

    TTNativeAd(Context context, String unitId, boolean video, String imageUrl) {
        mContext = context;
        mUnitId = unitId;
        mVideo = video;
        mImageUrl = imageUrl;
    }

    public String getTitle() {
        return "Stand-in ad";
    }

    public String getDescription() {
        return "A native ad of the ad SDK stand-in (" + mUnitId + ")";
    }

    public String getActionText() {
        return "Open";
    }

    /** 3 (view details), the interaction type of a landing page ad. */
    public int getInteractionType() {
        return 3;
    }

    public boolean isExpressAd() {
        return false;
    }

    public int getAdImageMode() {
        return mVideo ? IMAGE_MODE_VIDEO : IMAGE_MODE_LARGE_IMG;
    }

    /** The msdk.native.image URL for image ads; null when unset and for video ads. */
    public String getImageUrl() {
        return mImageUrl;
    }

    public List<String> getImageList() {
        return mImageUrl == null ? new ArrayList<String>() : Collections.singletonList(mImageUrl);
    }

    /** A small "AD" mark for the ad's logo container. */
    public View getAdLogoView() {
        TextView logo = new TextView(mContext);
        logo.setText("AD");
        logo.setTextSize(10);
        logo.setTextColor(Color.WHITE);
        logo.setBackgroundColor(Color.GRAY);
        return logo;
    }

    public void setTTNativeAdListener(TTNativeAdListener listener) {
        mListener = listener;
    }

    /**
     * creativeViews is ignored in this stub, so taps on those views report no click; the SDK
     * registers them as click targets along with clickViews.
     */
    public void registerView(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                             TTViewBinder viewBinder) {
        unregisterView();
        if (mDestroyed || container == null) {
            return;
        }
        if (clickViews != null) {
            for (View view : clickViews) {
                if (view != null) {
                    view.setOnClickListener(mClick);
                    mClickViews.add(view);
                }
            }
        }
        if (mVideo && viewBinder != null) {
            View media = container.findViewById(viewBinder.mediaViewId);
            if (media instanceof ViewGroup) {
                TextView video = new TextView(container.getContext());
                video.setText("VIDEO");
                video.setTextColor(Color.WHITE);
                video.setBackgroundColor(Color.rgb(0x40, 0x40, 0x40));
                video.setGravity(Gravity.CENTER);
                ((ViewGroup) media).removeAllViews();
                ((ViewGroup) media).addView(video, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        mContainer = container;
        container.addOnAttachStateChangeListener(mAttach);
        // Attachment to a window is all this stub needs to report shown; the SDK's impression
        // tracking also checks that the ad is actually visible on screen.
        if (container.isAttachedToWindow()) {
            reportShown();
        }
    }

    /** Reported once per ad, posted on the main looper. */
    private void reportShown() {
        if (mShown) {
            return;
        }
        mShown = true;
        MsdkStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    MsdkStandIn.log("TTNativeAd shown(" + mUnitId + ")");
                    mListener.onAdShow();
                }
            }
        });
    }

    public void unregisterView() {
        for (View view : mClickViews) {
            view.setOnClickListener(null);
        }
        mClickViews.clear();
        if (mContainer != null) {
            mContainer.removeOnAttachStateChangeListener(mAttach);
            mContainer = null;
        }
    }

    public void destroy() {
        unregisterView();
        mDestroyed = true;
        mListener = null;
    }
}
