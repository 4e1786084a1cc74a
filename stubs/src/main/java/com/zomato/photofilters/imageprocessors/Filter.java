// Stand-in for the com.zomato.photofilters library (not served by any registry, and native in
// the original): a named chain of sub-filters applied in Java to a bitmap's pixels.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of {@link SubFilter}s. A filter without sub-filters leaves images unchanged.
 */
public class Filter {

    private final List<SubFilter> subFilters = new ArrayList<>();
    private String name;

    /**
     * Creates an unnamed filter without sub-filters.
     */
    public Filter() {
    }

    /**
     * Creates a named filter without sub-filters.
     *
     * @param name the name shown for the filter
     */
    public Filter(String name) {
        this.name = name;
    }

    /**
     * @return the filter's name, or null for an unnamed filter
     */
    public String getName() {
        return name;
    }

    /**
     * Appends a step; steps run in the order they were added.
     *
     * @param subFilter the step to append
     */
    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /**
     * Applies every sub-filter, in order, to the pixels of {@code bitmap}. A mutable bitmap is
     * changed in place and returned; for an immutable one a changed ARGB_8888 copy is returned.
     * A filter without sub-filters returns {@code bitmap} untouched.
     *
     * @param bitmap the image to filter
     * @return the filtered image
     */
    public Bitmap processFilter(Bitmap bitmap) {
        if (bitmap == null || subFilters.isEmpty()) {
            return bitmap;
        }
        Bitmap target = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = target.getWidth();
        int height = target.getHeight();
        int[] pixels = new int[width * height];
        target.getPixels(pixels, 0, width, 0, 0, width, height);
        // All steps share one pixel array, read from the bitmap once and written back once; in the
        // library each SubFilter takes and returns a whole Bitmap.
        for (SubFilter subFilter : subFilters) {
            subFilter.process(pixels, width, height);
        }
        target.setPixels(pixels, 0, width, 0, 0, width, height);
        return target;
    }
}
