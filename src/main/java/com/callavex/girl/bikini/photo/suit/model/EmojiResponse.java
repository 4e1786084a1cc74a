/*
 * Gson model for getEmojis: the ResponseCode string and a flat list of emoji strings, which is
 * null when the GetEmoji key is absent.
 */
package com.callavex.girl.bikini.photo.suit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EmojiResponse {

    @SerializedName("ResponseCode")
    @Expose
    private String responseCode;
    @SerializedName("GetEmoji")
    @Expose
    private List<String> emojis = null;

    public List<String> getEmojis() {
        return emojis;
    }

    public String getResponseCode() {
        return responseCode;
    }
}
