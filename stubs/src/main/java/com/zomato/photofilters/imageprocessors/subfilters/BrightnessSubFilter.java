// Stand-in for the com.zomato.photofilters library (not served by any registry): brightness.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

/**
 * Adds a fixed offset to the red, green and blue channel of every pixel (alpha is kept).
 */
public class BrightnessSubFilter implements SubFilter {

    private final int brightness;

    /**
     * @param brightness the offset added to each channel, -100 to 100 (0 changes nothing)
     */
    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    /** {@inheritDoc} */
    @Override
    public void process(int[] pixels, int width, int height) {
        if (brightness == 0) {
            return;
        }
        int n = width * height;
        for (int i = 0; i < n; i++) {
            int c = pixels[i];
            int r = clamp(((c >> 16) & 0xff) + brightness);
            int g = clamp(((c >> 8) & 0xff) + brightness);
            int b = clamp((c & 0xff) + brightness);
            pixels[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
