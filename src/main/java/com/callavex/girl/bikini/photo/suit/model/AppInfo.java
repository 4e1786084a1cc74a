/*
 * Holds one app entry that Gson reads from JSON with the keys app_name, app_link and app_image.
 * There are no setters, so the values come only from deserialization, and a key missing from the
 * JSON leaves its getter returning null.
 */
package com.callavex.girl.bikini.photo.suit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the exit screen's app list: a name, a store link and an icon URL.
 */
public class AppInfo {

    @SerializedName("app_name")
    @Expose
    private String name;
    @SerializedName("app_link")
    @Expose
    private String link;
    @SerializedName("app_image")
    @Expose
    private String imageUrl;

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
