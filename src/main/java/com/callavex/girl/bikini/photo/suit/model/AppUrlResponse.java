/*
 * Gson model for getAppUrl: the ResponseCode string plus a nested AppUrl object, each left null
 * when its key is missing.
 */
package com.callavex.girl.bikini.photo.suit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppUrlResponse {

    @SerializedName("ResponseCode")
    @Expose
    private String responseCode;
    @SerializedName("GetAppUrl")
    @Expose
    private AppUrl appUrl;

    public AppUrl getAppUrl() {
        return appUrl;
    }

    public String getResponseCode(){
        return responseCode;

    }

}
