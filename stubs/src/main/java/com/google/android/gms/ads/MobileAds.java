// Stand-in for the Google Mobile Ads SDK (not served by any registry): the entry point that
// hands out the rewarded video ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Static access to the ad SDK.
 */
public final class MobileAds {

    private static final Map<Context, RewardedVideoAd> REWARDED_ADS = new WeakHashMap<>();

    private MobileAds() {
    }

    /**
     * Returns the rewarded video ad of the application that {@code context} belongs to: every
     * call with a context of the same application (an activity, the application itself) returns
     * the same instance, so a test can fetch the one the app uses. A new application (as each
     * Robolectric test has) gets a fresh, unloaded instance.
     *
     * @param context any context of the application
     * @return the application's rewarded video ad
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        Context key = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (REWARDED_ADS) {
            RewardedVideoAd ad = REWARDED_ADS.get(key);
            if (ad == null) {
                ad = new RewardedVideoAd();
                REWARDED_ADS.put(key, ad);
            }
            return ad;
        }
    }
}
