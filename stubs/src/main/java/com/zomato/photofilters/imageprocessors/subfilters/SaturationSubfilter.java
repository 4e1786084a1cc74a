// Stand-in for the com.zomato.photofilters library (not served by any registry): saturation.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

/**
 * Moves every pixel towards (or away from) its own grey level (Rec. 601 luma); alpha is kept.
 */
public class SaturationSubfilter implements SubFilter {

    private final float saturation;

    /**
     * @param saturation the factor: 1.0 changes nothing, 0 gives grey, above 1 boosts colour
     */
    public SaturationSubfilter(float saturation) {
        this.saturation = saturation;
    }

    /** {@inheritDoc} */
    @Override
    public void process(int[] pixels, int width, int height) {
        if (saturation == 1.0f) {
            return;
        }
        int n = width * height;
        for (int i = 0; i < n; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xff;
            int g = (c >> 8) & 0xff;
            int b = c & 0xff;
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            int nr = clamp(Math.round(grey + (r - grey) * saturation));
            int ng = clamp(Math.round(grey + (g - grey) * saturation));
            int nb = clamp(Math.round(grey + (b - grey) * saturation));
            pixels[i] = (c & 0xff000000) | (nr << 16) | (ng << 8) | nb;
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
