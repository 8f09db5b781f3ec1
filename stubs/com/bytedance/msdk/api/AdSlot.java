// Stand-in for the ad network SDK (no ad network here): the request settings of one load.
package com.bytedance.msdk.api;

public class AdSlot {
    public boolean supportDeepLink;
    public int imageWidth, imageHeight, bannerSize, adStyleType, rewardAmount, orientation;
    public int adCount = 1;
    public String rewardName, userId;

    public static class Builder {
        private final AdSlot mSlot = new AdSlot();

        public Builder setSupportDeepLink(boolean support) {
            mSlot.supportDeepLink = support;
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            mSlot.imageWidth = width;
            mSlot.imageHeight = height;
            return this;
        }

        public Builder setBannerSize(int size) {
            mSlot.bannerSize = size;
            return this;
        }

        public Builder setAdStyleType(int type) {
            mSlot.adStyleType = type;
            return this;
        }

        public Builder setRewardName(String name) {
            mSlot.rewardName = name;
            return this;
        }

        public Builder setRewardAmount(int amount) {
            mSlot.rewardAmount = amount;
            return this;
        }

        public Builder setUserID(String userId) {
            mSlot.userId = userId;
            return this;
        }

        public Builder setOrientation(int orientation) {
            mSlot.orientation = orientation;
            return this;
        }

        public Builder setAdCount(int count) {
            mSlot.adCount = count;
            return this;
        }

        public AdSlot build() {
            return mSlot;
        }
    }
}
