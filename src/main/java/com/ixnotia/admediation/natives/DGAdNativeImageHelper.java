package com.ixnotia.admediation.natives;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdNetwork;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.List;

/**
 * Downloads native ad images through the shared Volley queue and keeps them in a memory cache by
 * URL. Results arrive on the main thread.
 */
public class DGAdNativeImageHelper {
    public interface ImageListener {
        void onImagesCached();
        void onImagesFailedToCache(DGAdErrorCode errorCode);
    }

    private interface BitmapListener {
        void onBitmap(@Nullable Bitmap bitmap, @Nullable VolleyError error);
    }

    /**
     * Sized in bytes, an eighth of the heap.
     */
    private static final LruCache<String, Bitmap> sBitmapCache =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };

    /**
     * Downloads every URL not yet cached. The listener is called once: cached when all are in the
     * cache, failed at the first download that fails.
     */
    public static void preCacheImages(@NonNull final Context context, @NonNull final List<String> imageUrls,
                                      @NonNull final ImageListener imageListener) {
        final int[] remaining = {imageUrls.size()};
        final boolean[] failed = {false};
        if (remaining[0] == 0) {
            imageListener.onImagesCached();
            return;
        }
        for (String url : imageUrls) {
            fetch(context, url, new BitmapListener() {
                @Override
                public void onBitmap(@Nullable Bitmap bitmap, @Nullable VolleyError error) {
                    if (failed[0]) {
                        return;
                    }
                    if (bitmap == null) {
                        failed[0] = true;
                        imageListener.onImagesFailedToCache((error != null && error.networkResponse != null) ?
                                DGAdErrorCode.SERVER_ERROR : DGAdErrorCode.NO_CONNECTION);
                    } else if (--remaining[0] == 0) {
                        imageListener.onImagesCached();
                    }
                }
            });
        }
    }

    /**
     * Shows the cached image at once, or downloads it first. When the view was given another URL
     * meanwhile, the late download is not shown.
     */
    public static void loadImageView(@NonNull final String url, @NonNull final ImageView imageView) {
        imageView.setTag(url);
        fetch(imageView.getContext(), url, new BitmapListener() {
            @Override
            public void onBitmap(@Nullable Bitmap bitmap, @Nullable VolleyError error) {
                if (bitmap != null && url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    private static void fetch(@NonNull final Context context, @NonNull final String url, @NonNull final BitmapListener listener) {
        Bitmap cached = sBitmapCache.get(url);
        if (cached != null) {
            listener.onBitmap(cached, null);
            return;
        }
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                sBitmapCache.put(url, bitmap);
                listener.onBitmap(bitmap, null);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DGAdLog.e("DGAdNativeImageHelper failed to download %s: %s", url, error);
                listener.onBitmap(null, error);
            }
        });
        DGAdNetwork.getInstance(context).addToRequestQueue(request);
    }
}
