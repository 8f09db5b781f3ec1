/*
 * Adapts the mediation SDK's native ad loading to this library's custom event contract.
 * loadNativeAd checks the three server extras, initializes the SDK with the app id and name,
 * creates a ToutiaoNativeAd for the placement, makes sure a renderer for that ad type exists once
 * per process, then starts the load. ToutiaoNativeAd acts as both load callback and interaction
 * listener: it keeps the first returned ad, precaches images for non-video, non-express ads and
 * only then reports success, while clicks and shows become base-class notifications. onInvalidate
 * detaches the listener and releases the SDK objects.
 */
package com.ixnotia.admediation.natives;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAdListener;
import com.bytedance.msdk.api.nativeAd.TTNativeAdLoadCallback;
import com.bytedance.msdk.api.nativeAd.TTUnifiedNativeAd;
import com.bytedance.msdk.api.nativeAd.TTViewBinder;
import com.ixnotia.admediation.DGMobrain;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdNativeCustomEvent;
import com.ixnotia.admediation.supports.R;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DGMobrainNative extends DGAdNativeCustomEvent {
    /**
     * Static and shared by every instance; filled either from a renderer already in the registry
     * or by building the default one, so later loads skip both steps.
     */
    @Nullable
    private static DGAdNativeAdRenderer sRender;
    @Nullable
    private ToutiaoNativeAd mToutiaoNativeAd = null;

    /**
     * All three keys must be present in the server extras or loading fails with a configuration
     * error.
     */
    public static final String PLACEMENT_APP_KEY = "platform_app_id";
    public static final String PLACEMENT_NAME_KEY = "platform_app_name";
    public static final String PLACEMENT_ID_KEY = "platform_code_id";

    private boolean extrasAreValid(final Map<String, Object> serverExtras) {
        return serverExtras.containsKey(PLACEMENT_APP_KEY) &&
                serverExtras.containsKey(PLACEMENT_NAME_KEY) &&
                serverExtras.containsKey(PLACEMENT_ID_KEY);
    }

    @Override
    public String sdkPlacementId(@NonNull final Map<String, Object> extras) {
        // Prefers the live ad's placement id, then the extras, else null; an empty id on the ad
        // falls through to the extras.
        if (mToutiaoNativeAd != null && !mToutiaoNativeAd.getPlacementId().isEmpty())
            return mToutiaoNativeAd.getPlacementId();
        if (extras.containsKey(PLACEMENT_ID_KEY))
            return (String) extras.get(PLACEMENT_ID_KEY);
        return null;
    }


    @Override
    public void loadNativeAd(@NonNull final Context context,
                             @NonNull final DGAdNativeCustomEventListener customEventListener,
                             @NonNull final Map<String, Object> serverExtras) {
        // The listener is stored before validation so that a failure can be reported through
        // getAdListener.
        setAdListener(customEventListener);
        if (context == null || !extrasAreValid(serverExtras)) {
            if (context == null)
                DGAdLog.e("DGMobrainNative context is null!");
            if (!extrasAreValid(serverExtras))
                DGAdLog.e("DGMobrainNative extras invalid:%s", serverExtras.toString());
            getAdListener().onNativeAdFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        final String appId = (String) serverExtras.get(PLACEMENT_APP_KEY);
        final String appName = (String) serverExtras.get(PLACEMENT_NAME_KEY);
        final String placementId = (String) serverExtras.get(PLACEMENT_ID_KEY);
        // The SDK is initialized before any ad object is created for the placement.
        DGMobrain.init(context, appId, appName);

        mToutiaoNativeAd = new ToutiaoNativeAd(context, placementId, customEventListener);
        // A renderer already registered for this ad type takes precedence over the built-in
        // default.
        if (sRender == null) {
            sRender = DGAdNativeRendererRegistry.getInstance().getRendererForAd(mToutiaoNativeAd);

            if (sRender == null) {
                // Four binders are built: for video (media view id) and image (main image id),
                // index 0 uses the standard layout and index 1 the compat layout, and the
                // renderer's layout style selects between them.
                TTViewBinder videoViewBinder = new TTViewBinder.Builder(R.layout.native_ad_layout_mobrain)
                        .titleId(R.id.native_title)
                        .decriptionTextId(R.id.native_text)
                        .mediaViewIdId(R.id.native_mediaLayout)
                        .logoLayoutId(R.id.native_ad_logo)
                        .callToActionId(R.id.native_cta)
                        .build();
                TTViewBinder videoViewBinder_compat = new TTViewBinder.Builder(R.layout.native_ad_layout_mobrain_compat)
                        .titleId(R.id.native_title)
                        .decriptionTextId(R.id.native_text)
                        .mediaViewIdId(R.id.native_mediaLayout)
                        .logoLayoutId(R.id.native_ad_logo)
                        .callToActionId(R.id.native_cta)
                        .build();
                TTViewBinder imageViewBinder = new TTViewBinder.Builder(R.layout.native_ad_layout_mobrain)
                        .titleId(R.id.native_title)
                        .decriptionTextId(R.id.native_text)
                        .mainImageId(R.id.native_main_imageView)
                        .logoLayoutId(R.id.native_ad_logo)
                        .callToActionId(R.id.native_cta)
                        .build();
                TTViewBinder imageViewBinder_compat = new TTViewBinder.Builder(R.layout.native_ad_layout_mobrain_compat)
                        .titleId(R.id.native_title)
                        .decriptionTextId(R.id.native_text)
                        .mainImageId(R.id.native_main_imageView)
                        .logoLayoutId(R.id.native_ad_logo)
                        .callToActionId(R.id.native_cta)
                        .build();
                sRender = new DGMobrainAdRender(new TTViewBinder[]{videoViewBinder, videoViewBinder_compat},
                        new TTViewBinder[]{imageViewBinder, imageViewBinder_compat});
                DGAdNativeRendererRegistry.getInstance().registerAdRenderer(sRender);
            }
        }
        // The load starts only after a renderer is known, so a successful load can be rendered.
        mToutiaoNativeAd.loadAd();
    }

    @Override
    public void onInvalidate() {
        // The listener is cleared first so no callback reaches the mediation layer afterwards;
        // clear(null) already calls destroy, so the following destroy finds all fields null and
        // does nothing further.
        setAdListener(null);
        if (mToutiaoNativeAd != null) {
            mToutiaoNativeAd.clear(null);
            mToutiaoNativeAd.destroy();
            mToutiaoNativeAd = null;
        }
    }

    /**
     * Wraps one SDK ad; its listener field doubles as an alive flag that destroy clears.
     */
    static class ToutiaoNativeAd extends DGAdBaseNativeAd
            implements TTNativeAdLoadCallback, TTNativeAdListener {
        private final Context mContext;
        private final String mPlacementId;
        private DGAdNativeCustomEventListener mCustomEventNativeListener;
        private TTNativeAd mNativeAd;
        private TTUnifiedNativeAd mTTAdNative;

        ToutiaoNativeAd(@NonNull final Context context,
                        @NonNull final String placementId,
                        @NonNull final DGAdNativeCustomEventListener customEventNativeListener) {
            // The application context is stored rather than the one passed in.
            mContext = context.getApplicationContext();
            mPlacementId = placementId;
            mCustomEventNativeListener = customEventNativeListener;
        }

        void loadAd() {
            mTTAdNative = new TTUnifiedNativeAd(mContext, mPlacementId);
            // Requests a single ad with deep link support, image size 640 by 320 and ad style type
            // 2.
            AdSlot adSlot = new AdSlot.Builder()
                    .setSupportDeepLink(true)
                    .setImageAdSize(640, 320)
                    .setAdStyleType(2)
                    .setAdCount(1).build();

            mTTAdNative.loadAd(adSlot, this);
        }

        public final String getPlacementId() {
            return mPlacementId;
        }

        /**
         * These getters dereference mNativeAd, so they are valid only after onAdLoaded and before
         * destroy.
         */
        public final String getTitle() {
            return mNativeAd.getTitle();
        }

        public final String getText() {
            return mNativeAd.getDescription();
        }

        public final String getCallToAction() {
            return mNativeAd.getActionText();
        }

        @Override
        public void prepare(@Nullable View view) {

        }

        @Override
        public void clear(@Nullable View view) {
            destroy();
        }

        @Override
        public void destroy() {
            // Nulling the listener makes late SDK or image-cache callbacks return early through
            // their null checks.
            mCustomEventNativeListener = null;
            if (mTTAdNative != null) {
                mTTAdNative.destroy();
                mTTAdNative = null;
            }
            if (mNativeAd != null) {
                mNativeAd.unregisterView();
                mNativeAd.destroy();
                mNativeAd = null;
            }
        }

        @Nullable
        TTNativeAd getNativeAd() {
            return mNativeAd;
        }

        void registerChildViewsForInteraction(ViewGroup adContainer, List<View> clickViews, TTViewBinder viewBinder) {
            // The listener is attached here rather than at load, so click and show callbacks begin
            // once views are registered.
            mNativeAd.setTTNativeAdListener(this);
            mNativeAd.registerView(adContainer, clickViews, null, viewBinder);
        }

        private void preCacheImages(final Context context, final List<String> imageUrls) {
            DGAdNativeImageHelper.preCacheImages(context, imageUrls,
                    new DGAdNativeImageHelper.ImageListener() {
                        @Override
                        public void onImagesCached() {
                            // Caching may finish after destroy; the listener and ad checks then
                            // drop the result instead of reporting a dead ad.
                            if (mCustomEventNativeListener == null) {
                                DGAdLog.e("GooglePlayServicesNativeAd onImagesCached:mCustomEventNativeListener==null!");
                                return;
                            }
                            if (mNativeAd != null) {
                                DGAdNativeAd nativeAd = new DGAdNativeAd(ToutiaoNativeAd.this);
                                mCustomEventNativeListener.onNativeAdLoaded(nativeAd);
                            }
                        }

                        @Override
                        public void onImagesFailedToCache(DGAdErrorCode errorCode) {
                            if (mCustomEventNativeListener != null)
                                mCustomEventNativeListener.onNativeAdFailed(errorCode);
                        }
                    });
        }

        @Override
        public void onAdLoaded(List<TTNativeAd> ads) {
            // A load result arriving after destroy is ignored.
            if (mCustomEventNativeListener == null) {
                DGAdLog.e("ToutiaoNativeAd onAdLoaded:mCustomEventNativeListener==null!");
                return;
            }
            if (ads == null || ads.isEmpty()) {
                if (mCustomEventNativeListener != null)
                    mCustomEventNativeListener.onNativeAdFailed(DGAdErrorCode.NETWORK_NO_FILL);
                return;
            }
            // Only the first ad is used, matching setAdCount(1) in the request.
            mNativeAd = ads.get(0);
            final List<String> imageUrls = new ArrayList<>();
            // Example: an image ad with an image URL caches just that URL; with an empty URL and a
            // list of two images it caches both; video and express ads leave the list empty and
            // are reported at once.
            if (!mNativeAd.isExpressAd()) {
                // image mode 5 is a video ad, which has no images to cache
                if (mNativeAd.getAdImageMode() != TTNativeAd.IMAGE_MODE_VIDEO) {
                    if (!TextUtils.isEmpty(mNativeAd.getImageUrl()))
                        imageUrls.add(mNativeAd.getImageUrl());
                    else for (String url : mNativeAd.getImageList()) imageUrls.add(url);
                }
            }
            if (imageUrls.isEmpty()) {
                DGAdNativeAd nativeAd = new DGAdNativeAd(ToutiaoNativeAd.this);
                mCustomEventNativeListener.onNativeAdLoaded(nativeAd);
            } else {
                preCacheImages(mContext, imageUrls);
            }
        }

        @Override
        public void onAdLoadedFial(AdError adError) {
            // The SDK error is mapped to this library's error code through DGMobrain.getErrorCode.
            if (mCustomEventNativeListener != null)
                mCustomEventNativeListener.onNativeAdFailed(DGMobrain.getErrorCode(adError));
        }

        @Override
        public void onAdClick() {
            // Clicks and shows from the SDK are forwarded to the base class so the mediation layer
            // can track them.
            notifyAdClicked();
        }

        @Override
        public void onAdShow() {
            notifyAdImpressed();
        }
    }
}
