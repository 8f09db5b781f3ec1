// Stand-in for the ad network SDK (no ad network here): the reward a rewarded video verified.
package com.bytedance.msdk.api.reward;

public class RewardItem {
    public final String rewardName;
    public final int amount;

    public RewardItem(String rewardName, int amount) {
        this.rewardName = rewardName;
        this.amount = amount;
    }
}
