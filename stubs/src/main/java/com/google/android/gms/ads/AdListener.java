// Stand-in for the Google Mobile Ads SDK (not served by any registry): the listener of an
// interstitial ad. Every callback is a no-op that callers may override.
package com.google.android.gms.ads;

/**
 * Receives the life-cycle events of an {@link InterstitialAd}. All methods do nothing by default.
 */
public class AdListener {

    /** Called when the user taps the ad. */
    public void onAdClicked() {
    }

    /** Called when a shown ad is closed and the app is back in front. */
    public void onAdClosed() {
    }

    /**
     * Called when a load request ends without an ad.
     *
     * @param errorCode one of the {@code AdRequest.ERROR_CODE_*} values
     */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** Called when a shown ad records an impression. */
    public void onAdImpression() {
    }

    /** Called when the ad leaves the app (for example to open a browser). */
    public void onAdLeftApplication() {
    }

    /** Called when an ad has loaded and can be shown. */
    public void onAdLoaded() {
    }

    /** Called when a loaded ad is shown full screen. */
    public void onAdOpened() {
    }
}
