// Stand-in for the Google Mobile Ads SDK (not served by any registry): an ad request. No ad
// service exists behind it, so a request carries nothing that is ever sent anywhere.
package com.google.android.gms.ads;

/**
 * A request for an ad, built with {@link Builder}.
 */
public final class AdRequest {

    /** Error code reported when the ad server has no ad to give (always the case here). */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /**
     * Builds an {@link AdRequest}.
     */
    public static final class Builder {

        /**
         * Marks a device as a test device for this request. With no ad service behind the
         * stand-in, test and real requests behave alike.
         *
         * @param deviceId the hashed device id
         * @return this builder
         */
        public Builder addTestDevice(String deviceId) {
            // Unlike the SDK builder, which records the id so test ads are served, this stub
            // discards deviceId.
            return this;
        }

        /**
         * @return a new request
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
