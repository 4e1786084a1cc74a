// Stand-in for the com.zomato.photofilters library (not served by any registry): contrast.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

/**
 * Scales every colour channel's distance from mid-grey (128) by a factor (alpha is kept).
 */
public class ContrastSubFilter implements SubFilter {

    private final float contrast;

    /**
     * @param contrast the factor: 1.0 changes nothing, above 1 adds contrast, below 1 flattens
     */
    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    /** {@inheritDoc} */
    @Override
    public void process(int[] pixels, int width, int height) {
        if (contrast == 1.0f) {
            return;
        }
        int[] table = new int[256];
        for (int v = 0; v < 256; v++) {
            int out = Math.round((v - 128) * contrast + 128);
            table[v] = out < 0 ? 0 : (out > 255 ? 255 : out);
        }
        int n = width * height;
        for (int i = 0; i < n; i++) {
            int c = pixels[i];
            pixels[i] = (c & 0xff000000)
                    | (table[(c >> 16) & 0xff] << 16)
                    | (table[(c >> 8) & 0xff] << 8)
                    | table[c & 0xff];
        }
    }
}
