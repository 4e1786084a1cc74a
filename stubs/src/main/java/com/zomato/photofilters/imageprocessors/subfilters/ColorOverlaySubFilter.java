// Stand-in for the com.zomato.photofilters library (not served by any registry): a colour tint,
// used by the filters of FilterPack.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

/**
 * Blends every pixel towards one colour by a fixed amount (alpha is kept).
 */
public class ColorOverlaySubFilter implements SubFilter {

    private final int color;
    private final float amount;

    /**
     * @param color  the tint colour (its alpha is ignored)
     * @param amount how far to blend, 0 (nothing) to 1 (the flat colour)
     */
    public ColorOverlaySubFilter(int color, float amount) {
        // Takes one packed colour and a blend amount clamped to 0..1; the library's
        // ColorOverlaySubFilter instead takes a depth and separate red, green and blue values.
        this.color = color;
        this.amount = Math.max(0f, Math.min(1f, amount));
    }

    /** {@inheritDoc} */
    @Override
    public void process(int[] pixels, int width, int height) {
        if (amount == 0f) {
            return;
        }
        int tr = (color >> 16) & 0xff;
        int tg = (color >> 8) & 0xff;
        int tb = color & 0xff;
        float keep = 1f - amount;
        int n = width * height;
        for (int i = 0; i < n; i++) {
            int c = pixels[i];
            int r = Math.round(((c >> 16) & 0xff) * keep + tr * amount);
            int g = Math.round(((c >> 8) & 0xff) * keep + tg * amount);
            int b = Math.round((c & 0xff) * keep + tb * amount);
            pixels[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
        }
    }
}
