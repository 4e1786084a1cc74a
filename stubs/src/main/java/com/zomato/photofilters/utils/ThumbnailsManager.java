// Stand-in for the com.zomato.photofilters library (not served by any registry): builds the
// filtered thumbnails of the filter strip.
package com.zomato.photofilters.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * A queue of thumbnails waiting to be filtered.
 */
public final class ThumbnailsManager {

    /** Width and height, in pixels, of every processed thumbnail. */
    public static final int THUMBNAIL_SIZE = 100;

    private static final List<ThumbnailItem> QUEUE = new ArrayList<>();

    private ThumbnailsManager() {
    }

    /**
     * Queues a thumbnail for {@link #processThumbs(Context)}.
     *
     * @param item the entry; its image and filter are read when processing
     */
    public static void addThumb(ThumbnailItem item) {
        synchronized (QUEUE) {
            QUEUE.add(item);
        }
    }

    /**
     * Empties the queue.
     */
    public static void clearThumbs() {
        synchronized (QUEUE) {
            QUEUE.clear();
        }
    }

    /**
     * Filters every queued thumbnail, in queue order, then empties the queue. Each entry's image
     * becomes its filter applied to a {@value #THUMBNAIL_SIZE}x{@value #THUMBNAIL_SIZE} copy of the
     * queued image (the queued bitmap itself is left as it was, so entries may share one). Entries
     * without an image are dropped; an entry without a filter keeps the plain copy.
     *
     * @param context any context (not needed by this Java version)
     * @return the processed entries
     */
    public static List<ThumbnailItem> processThumbs(Context context) {
        List<ThumbnailItem> pending;
        synchronized (QUEUE) {
            pending = new ArrayList<>(QUEUE);
            QUEUE.clear();
        }
        List<ThumbnailItem> processed = new ArrayList<>();
        for (ThumbnailItem item : pending) {
            if (item.image == null) {
                continue;
            }
            // Every thumbnail is THUMBNAIL_SIZE square and the context goes unused; the library
            // reads the thumbnail size from the context's resources.
            Bitmap scaled = Bitmap.createScaledBitmap(item.image, THUMBNAIL_SIZE, THUMBNAIL_SIZE, false);
            if (scaled == item.image || !scaled.isMutable()) {
                scaled = scaled.copy(Bitmap.Config.ARGB_8888, true);
            }
            item.image = item.filter != null ? item.filter.processFilter(scaled) : scaled;
            processed.add(item);
        }
        return processed;
    }
}
