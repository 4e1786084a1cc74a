// Stand-in for the com.zomato.photofilters library (not served by any registry): one step of a
// Filter, computed in Java on ARGB pixels.
package com.zomato.photofilters.imageprocessors;

/**
 * One pixel operation of a {@link Filter}.
 */
public interface SubFilter {

    /**
     * Changes the pixels in place.
     *
     * @param pixels ARGB colours, row by row ({@code width * height} of them)
     * @param width  the image width
     * @param height the image height
     */
    void process(int[] pixels, int width, int height);
}
