/*
 * Gson model whose only field is a list of AppInfo read from a JSON key containing spaces; it
 * stays null if that key is absent.
 */
package com.callavex.girl.bikini.photo.suit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppJsonResponse {

    @SerializedName("Sexy Girl Bikini Photo Suit Back")
    @Expose
    private List<AppInfo> appList = null;

    public List<AppInfo> getAppList() {
        return appList;
    }

}
