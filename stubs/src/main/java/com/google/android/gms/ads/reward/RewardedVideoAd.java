// Stand-in for the Google Mobile Ads SDK (not served by any registry): a rewarded video ad.
// No ad service is rebuilt: loadAd never loads, it only reports
// onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL) on the main thread, and nothing ever pays
// out by itself. Only a test's own calls make a video load (simulateLoaded), pay out
// (deliverReward) and close (simulateClosed).
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * A full-screen video that pays a reward when watched. Obtain it with
 * {@code MobileAds.getRewardedVideoAdInstance(Context)}.
 */
public class RewardedVideoAd {

    /**
     * In the SDK, RewardedVideoAd is an interface whose instance only MobileAds hands out, while
     * here it is a class with a public constructor and its state in these fields.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean showing;

    /**
     * Creates an unloaded video; apps obtain theirs from
     * {@code MobileAds.getRewardedVideoAdInstance(Context)}.
     */
    public RewardedVideoAd() {
    }

    /**
     * Sets the listener that receives this ad's events; it replaces any earlier one.
     *
     * @param listener the listener, or null for none
     */
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Requests a video. No ad service exists, so nothing loads: unless a test has made a video
     * available meanwhile, the listener that is current when the main looper runs the posted
     * report receives {@link RewardedVideoAdListener#onRewardedVideoAdFailedToLoad(int)} with
     * {@link AdRequest#ERROR_CODE_NO_FILL}.
     *
     * @param adUnitId the ad unit id (not used)
     * @param request  the request (not used)
     */
    public void loadAd(String adUnitId, AdRequest request) {
        if (loaded) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded && listener != null) {
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /**
     * @return true only after a test called {@link #simulateLoaded()} and the video was not shown
     *         yet
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows a loaded video: it is used up ({@link #isLoaded()} becomes false) and the listener
     * receives onRewardedVideoAdOpened and onRewardedVideoStarted. No reward is paid and the video
     * stays open until a test calls {@link #deliverReward()} and {@link #simulateClosed()}. Does
     * nothing when no video is loaded.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        showing = true;
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
        }
    }

    /**
     * Test-facing: makes a video available, as if the server had delivered one, and calls
     * {@link RewardedVideoAdListener#onRewardedVideoAdLoaded()}.
     */
    public void simulateLoaded() {
        loaded = true;
        if (listener != null) {
            listener.onRewardedVideoAdLoaded();
        }
    }

    /**
     * Test-facing: the user watched the shown video to the end; the listener receives
     * {@link RewardedVideoAdListener#onRewarded(RewardItem)} with one "coins" item.
     *
     * @return true if a video was showing and the reward went out, false otherwise
     */
    public boolean deliverReward() {
        // In the SDK the reward's type and amount come from the ad unit's settings, while this
        // stub's default is always one "coins".
        return deliverReward(new RewardItem("coins", 1));
    }

    /**
     * Test-facing: like {@link #deliverReward()} with a given reward.
     *
     * @param rewardItem the reward handed to the listener
     * @return true if a video was showing and the reward went out, false otherwise
     */
    public boolean deliverReward(RewardItem rewardItem) {
        if (!showing || listener == null) {
            return false;
        }
        listener.onRewarded(rewardItem);
        return true;
    }

    /**
     * Test-facing: the user closes the shown video; the listener receives
     * {@link RewardedVideoAdListener#onRewardedVideoAdClosed()}. Does nothing when none is open.
     */
    public void simulateClosed() {
        if (!showing) {
            return;
        }
        showing = false;
        if (listener != null) {
            listener.onRewardedVideoAdClosed();
        }
    }

    /**
     * Test-facing.
     *
     * @return true while a shown video has not been closed with {@link #simulateClosed()}
     */
    public boolean isShowing() {
        return showing;
    }
}
