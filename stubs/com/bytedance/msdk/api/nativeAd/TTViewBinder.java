// Stand-in for the ad network SDK (no ad network here): the layout and view ids a native ad is
// rendered into.
package com.bytedance.msdk.api.nativeAd;

/**
 * Only mediaViewId is read by this stub's native ads, whereas the SDK's registerView also uses the
 * other ids to find the ad's views.
 */
public class TTViewBinder {
    public final int layoutId;
    public final int titleId;
    public final int decriptionTextId;
    public final int callToActionId;
    public final int logoLayoutId;
    public final int mediaViewId;
    public final int mainImageId;

    private TTViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        titleId = builder.titleId;
        decriptionTextId = builder.decriptionTextId;
        callToActionId = builder.callToActionId;
        logoLayoutId = builder.logoLayoutId;
        mediaViewId = builder.mediaViewId;
        mainImageId = builder.mainImageId;
    }

    public static class Builder {
        private final int layoutId;
        private int titleId, decriptionTextId, callToActionId, logoLayoutId, mediaViewId, mainImageId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder decriptionTextId(int id) {
            decriptionTextId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            callToActionId = id;
            return this;
        }

        public Builder logoLayoutId(int id) {
            logoLayoutId = id;
            return this;
        }

        public Builder mediaViewIdId(int id) {
            mediaViewId = id;
            return this;
        }

        public Builder mainImageId(int id) {
            mainImageId = id;
            return this;
        }

        public TTViewBinder build() {
            return new TTViewBinder(this);
        }
    }
}
