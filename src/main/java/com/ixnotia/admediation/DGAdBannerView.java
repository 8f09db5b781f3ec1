package com.ixnotia.admediation;

import android.content.Context;
import android.widget.RelativeLayout;

import com.ixnotia.admediation.type.DGAdAnchor;

/**
 * The layout a banner placement puts its ad in, inside the ad parent layout (a RelativeLayout).
 */
public class DGAdBannerView extends RelativeLayout {
    public DGAdBannerView(Context context) {
        super(context);
    }

    /**
     * Places the banner at the top or the bottom of the parent, at the side the anchor names.
     *
     * @param top    true for the top edge, false for the bottom edge
     * @param anchor horizontal alignment
     */
    public void setPosition(boolean top, DGAdAnchor anchor) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(top ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
        if (DGAdAnchor.Right == anchor) {
            params.addRule(ALIGN_PARENT_RIGHT);
        } else if (DGAdAnchor.Left == anchor) {
            params.addRule(ALIGN_PARENT_LEFT);
        } else {
            params.addRule(CENTER_HORIZONTAL);
        }
        setLayoutParams(params);
    }

    /**
     * Places the banner at a rectangle in pixels: x from the parent's left edge, y from its top edge
     * when top is set, else from its bottom edge.
     */
    public void setFrame(float x, float y, float width, float height, boolean top) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) width, (int) height);
        params.addRule(ALIGN_PARENT_LEFT);
        params.leftMargin = (int) x;
        if (top) {
            params.addRule(ALIGN_PARENT_TOP);
            params.topMargin = (int) y;
        } else {
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.bottomMargin = (int) y;
        }
        setLayoutParams(params);
    }
}
