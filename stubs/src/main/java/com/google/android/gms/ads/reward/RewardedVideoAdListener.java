// Stand-in for the Google Mobile Ads SDK (not served by any registry): the listener of a
// rewarded video ad.
package com.google.android.gms.ads.reward;

/**
 * Receives the events of a {@link RewardedVideoAd}.
 */
public interface RewardedVideoAdListener {

    /** Called when a video has loaded and can be shown. */
    void onRewardedVideoAdLoaded();

    /** Called when a loaded video is shown full screen. */
    void onRewardedVideoAdOpened();

    /** Called when the video starts playing. */
    void onRewardedVideoStarted();

    /** Called when the video is closed. */
    void onRewardedVideoAdClosed();

    /**
     * Called when the user has earned the reward.
     *
     * @param rewardItem the reward earned
     */
    void onRewarded(RewardItem rewardItem);

    /** Called when the video leaves the app. */
    void onRewardedVideoAdLeftApplication();

    /**
     * Called when a load request ends without a video.
     *
     * @param errorCode one of the {@code AdRequest.ERROR_CODE_*} values
     */
    void onRewardedVideoAdFailedToLoad(int errorCode);
}
