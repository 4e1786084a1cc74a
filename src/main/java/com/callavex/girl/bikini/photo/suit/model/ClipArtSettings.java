/*
 * Gson target for the server's JSON object of update records, mapping the keys suit, emoji,
 * background and font to four strings. A key missing from the response leaves its field null, so
 * any comparison with a stored record must allow for null.
 */
package com.callavex.girl.bikini.photo.suit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The server's update records, one per content kind. A record changes whenever that kind's zip
 * changes, so a record that differs from the stored one means the zip must be fetched again.
 */
public class ClipArtSettings {

    @SerializedName("suit")
    @Expose
    private String clipArtData;
    @SerializedName("emoji")
    @Expose
    private String stickerData;
    @SerializedName("background")
    @Expose
    private String photoData;
    @SerializedName("font")
    @Expose
    private String fontData;

    /**
     * Record of the suit zip.
     */
    public String getClipArtData() {
        return clipArtData;
    }

    /**
     * Record of the emoji (sticker) zip.
     */
    public String getStickerData() {
        return stickerData;
    }

    /**
     * Record of the background zip.
     */
    public String getPhotoData() {
        return photoData;
    }

    /**
     * Record of the font zip.
     */
    public String getFontData() {
        return fontData;
    }
}
