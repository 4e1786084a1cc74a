// Stand-in for the Google Mobile Ads SDK (not served by any registry): the reward a rewarded
// video pays out. Only a test creates one (through RewardedVideoAd.deliverReward).
package com.google.android.gms.ads.reward;

/**
 * The type and amount of a reward.
 */
public class RewardItem {

    /**
     * In the SDK, RewardItem is an interface the SDK implements, while this stub makes it a class
     * that a test can construct.
     */
    private final String type;
    private final int amount;

    /**
     * @param type   the reward type, e.g. "coins"
     * @param amount how much of it is paid
     */
    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    /**
     * @return the reward type
     */
    public String getType() {
        return type;
    }

    /**
     * @return the reward amount
     */
    public int getAmount() {
        return amount;
    }
}
