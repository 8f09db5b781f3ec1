/*
 * Drives the banner view from FGBannerView.getInstance from any thread by posting each request to
 * the main activity's UI thread. A shared visibility flag is set at once on the calling thread,
 * and the posted show and hide tasks re-check it, so only the most recent of the two takes effect.
 * show attaches the view to the layout given through setAdParentLayout, and hide with reset
 * detaches it, so that layout must be set before show for the banner to appear.
 */
package com.lanvavo.diguogameshow;

import android.view.View;
import android.widget.RelativeLayout;

import java.util.concurrent.atomic.AtomicBoolean;

public class FGBannerShower {

    private static RelativeLayout sAdParentLayout;
    /**
     * Atomic so a flag set by callers on other threads is seen by the tasks running on the UI
     * thread.
     */
    private static AtomicBoolean sIsVisible = new AtomicBoolean(false);

    public static RelativeLayout getAdParentLayout() {
        return sAdParentLayout;
    }

    public static void setAdParentLayout(RelativeLayout adParentLayout) {
        FGBannerShower.sAdParentLayout = adParentLayout;
    }

    public static boolean isVisible() {
        return sIsVisible.get();
    }

    public static void show() {
        sIsVisible.set(true);
        MeltenoGameShow.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A hide issued after this show but before this task ran has already cleared the
                // flag, so the task does nothing.
                if(!isVisible()) {
                    return;
                }

                FGBannerView fgBannerView = FGBannerView.getInstance(MeltenoGameShow.getMainActivity());
                fgBannerView.setVisibility(View.VISIBLE);
                // Attaching only when the view has no parent avoids adding it twice; with no
                // parent layout set the view stays detached.
                if(null == fgBannerView.getParent() && null != sAdParentLayout) {
                    sAdParentLayout.addView(fgBannerView);
                }
            }
        });
    }

    public static void hide(final boolean reset) {
        sIsVisible.set(false);
        MeltenoGameShow.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isVisible()) {
                    return;
                }

                FGBannerView fgBannerView = FGBannerView.getInstance(MeltenoGameShow.getMainActivity());
                fgBannerView.setVisibility(View.GONE);
                // Reset drops the click listener and detaches the view; a later show re-attaches
                // it because its parent is then null.
                if(reset) {
                    fgBannerView.setOnClickListener(null);
                    if(null != sAdParentLayout) {
                        sAdParentLayout.removeView(fgBannerView);
                    }
                }
            }
        });
    }

    public static void setPos(final boolean top, final int margin) {
        MeltenoGameShow.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FGBannerView.getInstance(MeltenoGameShow.getMainActivity()).setPosition(top, margin);
            }
        });
    }

    public static void setItem(final String content) {
        MeltenoGameShow.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Parsing runs on the UI thread, and a malformed or too-short string hands null to
                // the view.
                FGAppBannerItem item = FGAppBannerItem.buildItem(content);
                FGBannerView.getInstance(MeltenoGameShow.getMainActivity()).setItem(item);
            }
        });
    }

    public static void switchContent(final String json) {
        MeltenoGameShow.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FGBannerView.getInstance(MeltenoGameShow.getMainActivity()).switchContent(json);
            }
        });
    }

    public static void onClick(FGAppBannerItem item) {
        // item must not be null, since its fields are read directly; descriptions, local image
        // path and tracker fields are not forwarded.
        onClick(item.appPackage, item.imageURL, item.storeURL, item.tag, item.name, item.button);
    }

    public static native void onClick(String appPackage, String imageURL, String storeURL, int tag, String name, String button);
}
