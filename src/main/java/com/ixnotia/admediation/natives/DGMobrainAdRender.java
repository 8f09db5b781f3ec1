/*
 * Renders native ads from the mediation SDK into Android views, choosing a layout binder by ad
 * kind and by the caller's layout style index. The renderer holds one binder array for video ads
 * and one for image ads; createAdView only inflates the chosen binder's layout, and renderAdView
 * later resolves the same binder, looks up child views through a holder, fills text, logo and
 * image, registers the clickable views with the ad and switches between media and image display.
 * For given ad data and style, both calls resolve the same binder, so the inflated layout carries
 * the ids the holder looks up.
 */
package com.ixnotia.admediation.natives;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.msdk.api.format.TTMediaView;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTViewBinder;
import com.ixnotia.admediation.common.DGAdLog;

import java.util.ArrayList;
import java.util.List;

public class DGMobrainAdRender implements DGAdNativeAdRenderer<DGMobrainNative.ToutiaoNativeAd> {
    /**
     * Indexed by layout style; each entry's layout must contain the view ids that
     * MobrainNativeViewHolder reads for that binder.
     */
    private final TTViewBinder[] mVideoViewBinders;
    private final TTViewBinder[] mImageViewBinders;

    public DGMobrainAdRender(TTViewBinder[] video, TTViewBinder[] image) {
        mVideoViewBinders = video;
        mImageViewBinders = image;
    }

    /**
     * Any index at or past the array length falls back to entry 0. Example: with two image
     * binders, style 1 returns the second binder and style 5 returns the first.
     */
    private TTViewBinder getViewBinder(boolean isVideo, int index) {
        if (isVideo) {
            if (index < mVideoViewBinders.length)
                return mVideoViewBinders[index];
            else
                return mVideoViewBinders[0];
        } else {
            if (index < mImageViewBinders.length)
                return mImageViewBinders[index];
            else
                return mImageViewBinders[0];
        }
    }

    @NonNull
    @Override
    public View createAdView(@NonNull Context context, @Nullable ViewGroup parent,
                             @Nullable DGMobrainNative.ToutiaoNativeAd anyAd, int adLayoutStyle) {
        // The ad may be null here; a null ad or missing native ad gives isVideo false, so the
        // image binder's layout is inflated.
        final TTNativeAd nativeAd = (anyAd != null) ? anyAd.getNativeAd() : null;
        // image mode 5 is a video ad; with no ad yet the image layout is used
        final boolean isVideo = (nativeAd != null && nativeAd.getAdImageMode() == TTNativeAd.IMAGE_MODE_VIDEO);

        TTViewBinder viewBinder = getViewBinder(isVideo, adLayoutStyle);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is false, so parent only supplies layout params and the caller decides
        // where the view is attached.
        return layoutInflater.inflate(viewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(@NonNull View view, @NonNull DGMobrainNative.ToutiaoNativeAd anyAd, int adLayoutStyle) {
        // The ad must already be loaded here, because getNativeAd is dereferenced without a check.
        final TTNativeAd nativeAd = anyAd.getNativeAd();
        // image mode 5 is a video ad
        final boolean isVideo = (nativeAd.getAdImageMode() == TTNativeAd.IMAGE_MODE_VIDEO);
        TTViewBinder viewBinder = getViewBinder(isVideo, adLayoutStyle);
        MobrainNativeViewHolder mobrainNativeViewHolder = MobrainNativeViewHolder.fromViewBinder(view, viewBinder);

        // The network's own action text wins; only when it is empty is a fallback label chosen
        // from the interaction type, and any other type yields an empty string that hides the
        // button below.
        String callToAction = anyAd.getCallToAction();
        if (TextUtils.isEmpty(callToAction)) {
            int interactionType = nativeAd.getInteractionType();
            switch (interactionType) {
                case 4:
                    callToAction = "立即下载";
                    break;
                case 2:
                case 3:
                    callToAction = "查看详情";
                    break;
                case 5:
                    callToAction = "立即拨打";
                    break;
                default:
                    callToAction = "";
            }
        }


        // Visibility is set in both branches, so an empty label hides the call-to-action view
        // rather than showing a blank control.
        if (!TextUtils.isEmpty(callToAction)) {
            mobrainNativeViewHolder.getCallToActionView().setVisibility(View.VISIBLE);
            DGAdNativeRendererHelper.addTextView(mobrainNativeViewHolder.getCallToActionView(), callToAction);
        } else {
            mobrainNativeViewHolder.getCallToActionView().setVisibility(View.GONE);
        }
        DGAdNativeRendererHelper.addTextView(mobrainNativeViewHolder.getTitleView(), anyAd.getTitle());
        DGAdNativeRendererHelper.addTextView(mobrainNativeViewHolder.getTextView(), anyAd.getText());

        // Emptying the logo container and the main image first drops content left by an earlier
        // render into the same view, so logos do not stack up.
        final RelativeLayout adLogoView = mobrainNativeViewHolder.getAdLogoView();
        adLogoView.removeAllViews();
        if (mobrainNativeViewHolder.getMainImageView() != null)
            mobrainNativeViewHolder.getMainImageView().setImageDrawable(null);

        // The SDK may return no logo view, in which case the container stays empty.
        View logoView = nativeAd.getAdLogoView();
        if (logoView != null) {
            adLogoView.addView(logoView);
        }

        // Title, text and call-to-action are always clickable; the media view or the main image is
        // appended by ad kind, while express ads are only logged and keep just these three.
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(mobrainNativeViewHolder.getTitleView());
        clickViewList.add(mobrainNativeViewHolder.getTextView());
        clickViewList.add(mobrainNativeViewHolder.getCallToActionView());
        if (nativeAd.isExpressAd()) {
            DGAdLog.e("不支持 ExpressAd !");
        } else {
            if (isVideo) {

                clickViewList.add(mobrainNativeViewHolder.getMediaView());
            } else {
                clickViewList.add(mobrainNativeViewHolder.getMainImageView());

                // The single image URL is preferred, else the first entry of the image list;
                // nothing is loaded when both are empty, matching the order used when images are
                // precached on load.
                if (!TextUtils.isEmpty(nativeAd.getImageUrl())) {
                    DGAdNativeImageHelper.loadImageView(nativeAd.getImageUrl(), mobrainNativeViewHolder.getMainImageView());
                } else {
                    List<String> imageList = nativeAd.getImageList();
                    if (!imageList.isEmpty())
                        DGAdNativeImageHelper.loadImageView(imageList.get(0), mobrainNativeViewHolder.getMainImageView());
                }

            }
        }

        // Registration comes after the click list is complete and also installs the ad as the SDK
        // interaction listener, so clicks and shows are forwarded only once views are bound.
        anyAd.registerChildViewsForInteraction((ViewGroup) mobrainNativeViewHolder.getMainView(), clickViewList, viewBinder);

        // Video shows the media view and hides the logo container and main image; image mode does
        // the reverse. Only the view that may be absent from the chosen layout is null-checked on
        // each side.
        if (isVideo) {
            mobrainNativeViewHolder.getMediaView().setVisibility(View.VISIBLE);
            mobrainNativeViewHolder.getAdLogoView().setVisibility(View.GONE);
            if (mobrainNativeViewHolder.getMainImageView() != null)
                mobrainNativeViewHolder.getMainImageView().setVisibility(View.GONE);
        } else {
            mobrainNativeViewHolder.getMainImageView().setVisibility(View.VISIBLE);
            mobrainNativeViewHolder.getAdLogoView().setVisibility(View.VISIBLE);
            if (mobrainNativeViewHolder.getMediaView() != null)
                mobrainNativeViewHolder.getMediaView().setVisibility(View.GONE);
        }
    }

    @Override
    public boolean supports(@NonNull DGAdBaseNativeAd customEventNativeAd) {
        // The renderer registry uses this test to pair a renderer with an ad; DGMobrainNative
        // queries it with a ToutiaoNativeAd.
        return customEventNativeAd instanceof DGMobrainNative.ToutiaoNativeAd;
    }

    /**
     * color is passed straight through as a color value, not a resource id.
     */
    @Override
    public void setBackgroundColor(@NonNull View view, int color) {
        view.setBackgroundColor(color);
    }


    /**
     * Built fresh on every render from the given view and binder; fields hold whatever
     * findViewById returned and are never refreshed.
     */
    static class MobrainNativeViewHolder {
        @Nullable
        private View mainView;
        @Nullable
        private TextView titleView;
        @Nullable
        private TextView textView;
        @Nullable
        private TextView callToActionView;

        @Nullable
        private RelativeLayout adLogoView;
        @Nullable
        private TTMediaView mediaView;
        @Nullable
        private ImageView mainImageView;

        private MobrainNativeViewHolder() {

        }

        static MobrainNativeViewHolder fromViewBinder(@Nullable View view,
                                                      @Nullable TTViewBinder viewBinder) {
            // A null view or binder yields a holder whose every getter returns null.
            if (view == null || viewBinder == null) {
                return new MobrainNativeViewHolder();
            }
            final MobrainNativeViewHolder mobrainNativeViewHolder = new MobrainNativeViewHolder();
            mobrainNativeViewHolder.mainView = view;
            mobrainNativeViewHolder.titleView = view.findViewById(viewBinder.titleId);
            mobrainNativeViewHolder.textView = view.findViewById(viewBinder.decriptionTextId);
            mobrainNativeViewHolder.callToActionView = view.findViewById(viewBinder.callToActionId);
            mobrainNativeViewHolder.adLogoView = view.findViewById(viewBinder.logoLayoutId);
            mobrainNativeViewHolder.mediaView = view.findViewById(viewBinder.mediaViewId);
            mobrainNativeViewHolder.mainImageView = view.findViewById(viewBinder.mainImageId);
            return mobrainNativeViewHolder;
        }

        @Nullable
        public View getMainView() {
            return mainView;
        }

        @Nullable
        public TextView getTitleView() {
            return titleView;
        }

        @Nullable
        public TextView getTextView() {
            return textView;
        }

        @Nullable
        public TextView getCallToActionView() {
            return callToActionView;
        }

        @Nullable
        public RelativeLayout getAdLogoView() {
            return adLogoView;
        }

        @Nullable
        public TTMediaView getMediaView() {
            return mediaView;
        }

        @Nullable
        public ImageView getMainImageView() {
            return mainImageView;
        }
    }
}
