/*
 * Gson model for getUpdateRecords: ResponseCode and ResponseMsg strings plus a ClipArtSettings
 * object read from the CheckUpdatedRecords key, each null when its key is absent.
 */
package com.callavex.girl.bikini.photo.suit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateRecordsResponse {

    @SerializedName("ResponseCode")
    @Expose
    private String responseCode;
    @SerializedName("ResponseMsg")
    @Expose
    private String responseMsg;
    @SerializedName("CheckUpdatedRecords")
    @Expose
    private ClipArtSettings checkUpdatedRecords;

    public ClipArtSettings getCheckUpdatedRecords() {
        return checkUpdatedRecords;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

}
