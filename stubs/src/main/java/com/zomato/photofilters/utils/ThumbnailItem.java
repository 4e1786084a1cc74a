// Stand-in for the com.zomato.photofilters library (not served by any registry): one entry of
// the filter thumbnail strip.
package com.zomato.photofilters.utils;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * A thumbnail image with the filter it shows and the filter's display name.
 */
public class ThumbnailItem {

    /** The thumbnail image (after {@link ThumbnailsManager#processThumbs}: the filtered one). */
    public Bitmap image;

    /** The filter of this entry; never null unless a caller sets it so. */
    public Filter filter;

    /** The name shown under the thumbnail. */
    public String filterName;

    /**
     * Creates an entry whose filter is an empty {@link Filter}, which leaves images unchanged.
     */
    public ThumbnailItem() {
        filter = new Filter();
    }
}
