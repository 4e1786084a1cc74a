// Stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage): the Kuwahara
// ("oil paint") filter, computed on the CPU because the host lacks OpenGL ES.
package jp.co.cyberagent.android.gpuimage;

/**
 * Kuwahara filter: for every pixel, the four square windows of side {@code radius + 1} that
 * have the pixel as a corner (clipped at the image border) are compared, and the pixel takes the
 * mean colour of the window whose luminance varies least. Edges stay sharp while flat areas are
 * smoothed into patches. Window sums come from summed-area tables, so the cost does not depend
 * on the radius. Alpha is kept.
 */
public class GPUImageKuwaharaFilter extends GPUImageFilter {

    private final int radius;

    /**
     * @param radius the window radius in pixels (0 leaves the image unchanged)
     */
    public GPUImageKuwaharaFilter(int radius) {
        this.radius = radius;
    }

    /** {@inheritDoc} */
    @Override
    protected int[] filterPixels(int[] pixels, int width, int height) {
        // Radii above 180 are cut to 180 here; the library's GPUImageKuwaharaFilter passes any
        // radius to its shader.
        int r = Math.min(radius, 180);
        if (r <= 0 || width == 0 || height == 0) {
            return pixels;
        }
        // Summed-area tables, (width + 1) x (height + 1), with a zero first row and column.
        // Sums use int arithmetic that may wrap: a window sum taken from them is still exact,
        // because the true window sum is below 2^31 (at most 181^2 * 255^2).
        int stride = width + 1;
        int size = stride * (height + 1);
        int[] sumR = new int[size];
        int[] sumG = new int[size];
        int[] sumB = new int[size];
        int[] sumL = new int[size];
        int[] sumL2 = new int[size];
        for (int y = 0; y < height; y++) {
            int rowR = 0;
            int rowG = 0;
            int rowB = 0;
            int rowL = 0;
            int rowL2 = 0;
            int above = y * stride;
            int here = above + stride;
            for (int x = 0; x < width; x++) {
                int c = pixels[y * width + x];
                int cr = (c >> 16) & 0xff;
                int cg = (c >> 8) & 0xff;
                int cb = c & 0xff;
                int lum = (77 * cr + 150 * cg + 29 * cb) >> 8;
                rowR += cr;
                rowG += cg;
                rowB += cb;
                rowL += lum;
                rowL2 += lum * lum;
                sumR[here + x + 1] = sumR[above + x + 1] + rowR;
                sumG[here + x + 1] = sumG[above + x + 1] + rowG;
                sumB[here + x + 1] = sumB[above + x + 1] + rowB;
                sumL[here + x + 1] = sumL[above + x + 1] + rowL;
                sumL2[here + x + 1] = sumL2[above + x + 1] + rowL2;
            }
        }

        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            int top = Math.max(0, y - r);
            int bottom = Math.min(height - 1, y + r);
            for (int x = 0; x < width; x++) {
                int left = Math.max(0, x - r);
                int right = Math.min(width - 1, x + r);
                // The four quadrants as inclusive pixel rectangles [x0, x1] x [y0, y1].
                double bestVariance = Double.MAX_VALUE;
                int bestColor = 0;
                for (int q = 0; q < 4; q++) {
                    int x0 = (q & 1) == 0 ? left : x;
                    int x1 = (q & 1) == 0 ? x : right;
                    int y0 = (q & 2) == 0 ? top : y;
                    int y1 = (q & 2) == 0 ? y : bottom;
                    int a = y0 * stride + x0;
                    int b = y0 * stride + x1 + 1;
                    int c = (y1 + 1) * stride + x0;
                    int d = (y1 + 1) * stride + x1 + 1;
                    int n = (x1 - x0 + 1) * (y1 - y0 + 1);
                    long s1 = sumL[d] - sumL[b] - sumL[c] + sumL[a];
                    long s2 = sumL2[d] - sumL2[b] - sumL2[c] + sumL2[a];
                    // Windows are ranked by luminance variance only; the library's shader ranks
                    // them by the sum of the red, green and blue variances, so it may choose
                    // another window.
                    double variance = (double) (n * s2 - s1 * s1) / ((double) n * n);
                    if (variance < bestVariance) {
                        bestVariance = variance;
                        int mr = ((sumR[d] - sumR[b] - sumR[c] + sumR[a]) + n / 2) / n;
                        int mg = ((sumG[d] - sumG[b] - sumG[c] + sumG[a]) + n / 2) / n;
                        int mb = ((sumB[d] - sumB[b] - sumB[c] + sumB[a]) + n / 2) / n;
                        bestColor = (mr << 16) | (mg << 8) | mb;
                    }
                }
                // Each pixel keeps its own alpha here, whereas the library's shader writes an
                // alpha of 1.
                out[y * width + x] = (pixels[y * width + x] & 0xff000000) | bestColor;
            }
        }
        return out;
    }
}
