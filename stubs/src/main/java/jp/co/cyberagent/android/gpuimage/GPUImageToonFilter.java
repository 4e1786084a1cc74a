// Stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage): the cartoon ("toon")
// filter, computed on the CPU because the host lacks OpenGL ES.
package jp.co.cyberagent.android.gpuimage;

/**
 * Toon filter: pixels on edges (Sobel gradient magnitude of the luminance, in 0..1 units, above
 * the threshold) turn black; all others have each colour channel rounded to
 * {@code quantizationLevels} steps. Alpha is kept.
 */
public class GPUImageToonFilter extends GPUImageFilter {

    private final float threshold;
    private final float quantizationLevels;

    /**
     * @param threshold          edge strength above which a pixel is drawn black (0.2 to 0.5 is
     *                           typical; the largest possible Sobel magnitude is about 5.7)
     * @param quantizationLevels steps per colour channel, e.g. 10 (each channel becomes a
     *                           multiple of 1/levels of full intensity)
     */
    public GPUImageToonFilter(float threshold, float quantizationLevels) {
        this.threshold = threshold;
        this.quantizationLevels = quantizationLevels;
    }

    /** {@inheritDoc} */
    @Override
    protected int[] filterPixels(int[] pixels, int width, int height) {
        int n = width * height;
        float[] lum = new float[n];
        for (int i = 0; i < n; i++) {
            int c = pixels[i];
            lum[i] = (0.2125f * ((c >> 16) & 0xff) + 0.7154f * ((c >> 8) & 0xff) + 0.0721f * (c & 0xff)) / 255f;
        }
        int[] table = new int[256];
        // Levels below 1 count as 1 here; the library's shader divides by the value as given.
        float levels = Math.max(1f, quantizationLevels);
        for (int v = 0; v < 256; v++) {
            int q = Math.round((float) Math.floor(v / 255f * levels + 0.5f) / levels * 255f);
            table[v] = q > 255 ? 255 : q;
        }
        int[] out = new int[n];
        for (int y = 0; y < height; y++) {
            int ym = Math.max(0, y - 1) * width;
            int y0 = y * width;
            int yp = Math.min(height - 1, y + 1) * width;
            for (int x = 0; x < width; x++) {
                int xm = Math.max(0, x - 1);
                int xp = Math.min(width - 1, x + 1);
                float tl = lum[ym + xm];
                float t = lum[ym + x];
                float tr = lum[ym + xp];
                float l = lum[y0 + xm];
                float r = lum[y0 + xp];
                float bl = lum[yp + xm];
                float b = lum[yp + x];
                float br = lum[yp + xp];
                float gx = (tr + 2f * r + br) - (tl + 2f * l + bl);
                float gy = (bl + 2f * b + br) - (tl + 2f * t + tr);
                float magnitude = (float) Math.sqrt(gx * gx + gy * gy);
                int c = pixels[y0 + x];
                // A magnitude exactly equal to the threshold keeps its colour here; the library's
                // step() test turns such a pixel black.
                if (magnitude > threshold) {
                    out[y0 + x] = c & 0xff000000;
                } else {
                    out[y0 + x] = (c & 0xff000000)
                            | (table[(c >> 16) & 0xff] << 16)
                            | (table[(c >> 8) & 0xff] << 8)
                            | table[c & 0xff];
                }
            }
        }
        return out;
    }
}
