/*
 * Gson model with small and large string lists for backgrounds; the two lists are read
 * independently, and nothing checks their sizes against each other.
 */
package com.callavex.girl.bikini.photo.suit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BackgroundPhotos {
    @SerializedName("small")
    @Expose
    private List<String> small;
    @SerializedName("large")
    @Expose
    private List<String> large;

    public List<String> getLarge() {
        return large;
    }

    public List<String> getSmall() {
        return small;
    }
}
