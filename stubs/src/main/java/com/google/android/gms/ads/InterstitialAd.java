// Stand-in for the Google Mobile Ads SDK (not served by any registry): a full-screen
// interstitial ad. No ad service is rebuilt: loadAd never loads anything, it only reports
// onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main thread. Only a test's own call to
// simulateLoaded() makes an ad available, and only simulateClosed() closes a shown one.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad that is loaded first and shown later.
 */
public class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loaded;
    private boolean showing;

    /**
     * @param context the context the ad would be shown from (not needed without an ad service)
     */
    public InterstitialAd(Context context) {
    }

    /**
     * Sets the ad unit the ads would be requested for. Without an ad service it has no effect.
     *
     * @param adUnitId the ad unit id
     */
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Sets the listener that receives this ad's events; it replaces any earlier one.
     *
     * @param listener the listener, or null for none
     */
    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /**
     * Requests an ad. No ad service exists, so nothing loads: unless a test has made an ad
     * available meanwhile, the listener that is current when the main looper runs the posted
     * report receives {@link AdListener#onAdFailedToLoad(int)} with
     * {@link AdRequest#ERROR_CODE_NO_FILL}.
     *
     * @param request the request (its content is not used)
     */
    public void loadAd(AdRequest request) {
        // The SDK's loadAd throws IllegalStateException when no ad unit id was set first, but this
        // stub checks neither the id nor the request.
        if (loaded) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded && adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /**
     * @return true only after a test called {@link #simulateLoaded()} and the ad was not shown yet
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows a loaded ad: it is used up ({@link #isLoaded()} becomes false) and the listener
     * receives onAdOpened and onAdImpression. The ad stays open until a test calls
     * {@link #simulateClosed()}. Does nothing when no ad is loaded.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        showing = true;
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdImpression();
        }
    }

    /**
     * Test-facing: makes an ad available, as if the server had delivered one, and calls
     * {@link AdListener#onAdLoaded()}.
     */
    public void simulateLoaded() {
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    /**
     * Test-facing: the user closes the ad that {@link #show()} opened; the listener current at
     * this moment receives {@link AdListener#onAdClosed()}. Does nothing when no ad is open.
     */
    public void simulateClosed() {
        if (!showing) {
            return;
        }
        showing = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }

    /**
     * Test-facing.
     *
     * @return true while a shown ad has not been closed with {@link #simulateClosed()}
     */
    public boolean isShowing() {
        return showing;
    }
}
