/*
 * Gson model for getSuits: ResponseCode and ResponseMsg as strings and the SuitPhotos object under
 * GetSuit. It has only getters, so its instances are filled by Gson.
 */
package com.callavex.girl.bikini.photo.suit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SuitResponse {

    @SerializedName("ResponseCode")
    @Expose
    private String responseCode;
    @SerializedName("ResponseMsg")
    @Expose
    private String responseMsg;
    @SerializedName("GetSuit")
    @Expose
    private SuitPhotos suit;

    public SuitPhotos getSuit() {
        return suit;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

}
