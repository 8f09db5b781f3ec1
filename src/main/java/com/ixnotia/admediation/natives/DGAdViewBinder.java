/*
 * Builds an immutable set of resource ids through a chained builder: each setter stores one id and
 * returns the same builder, and build() copies every value into a new binder. The binder's fields
 * are final and package-private, so code in this package reads them directly;
 * DGAdStaticNativeAdRenderer inflates layoutId.
 */
package com.ixnotia.admediation.natives;

import androidx.annotation.NonNull;

/**
 * The layout and the view ids a static native ad is rendered into. An id left unset is 0, and no
 * view is looked up for it.
 */
public class DGAdViewBinder {
    public final static class Builder {
        /**
         * The one id given at construction, so it has no setter.
         */
        private final int layoutId;
        private int titleId;
        private int textId;
        private int mediaLayoutId;
        private int iconImageId;
        private int callToActionId;
        private int privacyInformationIconImageId;

        public Builder(final int layoutId) {
            this.layoutId = layoutId;
        }

        /**
         * Calling a setter again overwrites the earlier id; the last call wins.
         */
        @NonNull
        public final Builder titleId(final int titleId) {
            this.titleId = titleId;
            return this;
        }

        @NonNull
        public final Builder textId(final int textId) {
            this.textId = textId;
            return this;
        }

        @NonNull
        public final Builder mediaLayoutId(final int mediaLayoutId) {
            this.mediaLayoutId = mediaLayoutId;
            return this;
        }

        @NonNull
        public final Builder iconImageId(final int iconImageId) {
            this.iconImageId = iconImageId;
            return this;
        }

        @NonNull
        public final Builder callToActionId(final int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        @NonNull
        public final Builder privacyInformationIconImageId(final int privacyInformationIconImageId) {
            this.privacyInformationIconImageId = privacyInformationIconImageId;
            return this;
        }

        @NonNull
        public final DGAdViewBinder build() {
            return new DGAdViewBinder(this);
        }
    }

    final int layoutId;
    final int titleId;
    final int textId;
    final int mediaLayoutId;
    final int iconImageId;
    final int callToActionId;
    final int privacyInformationIconImageId;

    /**
     * Private, so the builder is the only way to make a binder.
     */
    private DGAdViewBinder(@NonNull final Builder builder) {
        this.layoutId = builder.layoutId;
        this.titleId = builder.titleId;
        this.textId = builder.textId;
        this.mediaLayoutId = builder.mediaLayoutId;
        this.iconImageId = builder.iconImageId;
        this.callToActionId = builder.callToActionId;
        this.privacyInformationIconImageId = builder.privacyInformationIconImageId;
    }
}
