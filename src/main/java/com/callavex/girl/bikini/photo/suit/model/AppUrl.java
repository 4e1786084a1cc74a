/*
 * Gson model holding the single app_url string found inside the app URL response.
 */
package com.callavex.girl.bikini.photo.suit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppUrl {

    @SerializedName("app_url")
    @Expose
    private String appUrl;

    public String getAppUrl() {
        return appUrl;
    }

}
