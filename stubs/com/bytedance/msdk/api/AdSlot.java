// Stand-in for the ad network SDK (no ad network here): the request settings of one load. Settings
// that no stand-in load reads are taken and dropped.
package com.bytedance.msdk.api;

public class AdSlot {
    public int bannerSize, rewardAmount;
    public int adCount = 1;
    public String rewardName;

    public static class Builder {
        private final AdSlot mSlot = new AdSlot();

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            return this;
        }

        public Builder setBannerSize(int size) {
            mSlot.bannerSize = size;
            return this;
        }

        public Builder setAdStyleType(int type) {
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
            return this;
        }

        public Builder setOrientation(int orientation) {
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
