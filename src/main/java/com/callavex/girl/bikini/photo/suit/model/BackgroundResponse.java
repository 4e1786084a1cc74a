/*
 * Gson model for getBackgrounds: a response code and message plus the BackgroundPhotos under
 * GetBackGround. The code is kept as text, so callers compare strings, not numbers.
 */
package com.callavex.girl.bikini.photo.suit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BackgroundResponse {

    @SerializedName("ResponseCode")
    @Expose
    private String responseCode;
    @SerializedName("ResponseMsg")
    @Expose
    private String responseMsg;
    @SerializedName("GetBackGround")
    @Expose
    private BackgroundPhotos backgrounds;

    public BackgroundPhotos getBackgrounds() {
        return backgrounds;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }
}
