// Stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage): hue rotation, computed
// on the CPU because the host lacks OpenGL ES.
package jp.co.cyberagent.android.gpuimage;

/**
 * Rotates the hue of every pixel round the colour circle (HSV hue), keeping its saturation,
 * value and alpha. Greys are unchanged.
 */
public class GPUImageHueFilter extends GPUImageFilter {

    /**
     * Starts at 0 degrees, so a new filter changes nothing; the library's GPUImageHueFilter starts
     * at 90 degrees.
     */
    private float hue;

    /**
     * Creates a filter with a hue rotation of 0 degrees (no change).
     */
    public GPUImageHueFilter() {
    }

    /**
     * @param hue the rotation in degrees (any value; taken modulo 360). For example 120 turns red
     *            into green and 180 turns red into cyan.
     */
    public void setHue(float hue) {
        this.hue = hue;
    }

    /** {@inheritDoc} */
    @Override
    protected int[] filterPixels(int[] pixels, int width, int height) {
        float shift = hue % 360f;
        if (shift < 0f) {
            shift += 360f;
        }
        if (shift == 0f) {
            return pixels;
        }
        // Hue in sixths of the circle: 0 red, 2 green, 4 blue.
        float shiftSixths = shift / 60f;
        int n = width * height;
        for (int i = 0; i < n; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xff;
            int g = (c >> 8) & 0xff;
            int b = c & 0xff;
            // Hue is rotated in HSV here, keeping each pixel's largest and smallest channel; the
            // library's shader rotates it in YIQ space, so the same angle can give different
            // colours.
            int max = Math.max(r, Math.max(g, b));
            int min = Math.min(r, Math.min(g, b));
            int chroma = max - min;
            if (chroma == 0) {
                continue;
            }
            float h;
            if (max == r) {
                h = (float) (g - b) / chroma;
                if (h < 0f) {
                    h += 6f;
                }
            } else if (max == g) {
                h = (float) (b - r) / chroma + 2f;
            } else {
                h = (float) (r - g) / chroma + 4f;
            }
            h += shiftSixths;
            if (h >= 6f) {
                h -= 6f;
            }
            // Back to RGB with the same max (value) and min.
            float x = chroma * (1f - Math.abs(h % 2f - 1f));
            float nr;
            float ng;
            float nb;
            switch ((int) h) {
                case 0:
                    nr = chroma;
                    ng = x;
                    nb = 0f;
                    break;
                case 1:
                    nr = x;
                    ng = chroma;
                    nb = 0f;
                    break;
                case 2:
                    nr = 0f;
                    ng = chroma;
                    nb = x;
                    break;
                case 3:
                    nr = 0f;
                    ng = x;
                    nb = chroma;
                    break;
                case 4:
                    nr = x;
                    ng = 0f;
                    nb = chroma;
                    break;
                default:
                    nr = chroma;
                    ng = 0f;
                    nb = x;
                    break;
            }
            pixels[i] = (c & 0xff000000)
                    | (Math.round(nr + min) << 16)
                    | (Math.round(ng + min) << 8)
                    | Math.round(nb + min);
        }
        return pixels;
    }
}
