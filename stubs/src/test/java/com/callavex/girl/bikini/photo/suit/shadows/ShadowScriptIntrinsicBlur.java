// Stand-in for RenderScript's blur, which the host lacks: under Robolectric, RenderScript runs
// but its kernels do nothing. This Robolectric 4.18.1 shadow of ScriptIntrinsicBlur blurs in
// Java the Bitmap that the input Allocation holds (Allocation.mBitmap, set by createFromBitmap)
// into the output Allocation's Bitmap. RenderScript.create, Element.U8_4,
// Allocation.createFromBitmap and ScriptIntrinsicBlur.create already work under Robolectric
// (its ShadowRenderScript hands out ids), so they are not shadowed here.
//
// It is the host's stand-in: `shadows=` in src/test/resources/robolectric.properties registers it,
// with its twin, for every run under the host.
package com.callavex.girl.bikini.photo.suit.shadows;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.RSInvalidStateException;
import android.renderscript.ScriptIntrinsicBlur;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Gaussian blur for {@link ScriptIntrinsicBlur}: as the intrinsic does, the kernel reaches
 * {@code ceil(radius)} pixels each way with sigma {@code 0.4 * radius + 0.6}; edges repeat the
 * border pixels, and colours are weighted by alpha (blurred premultiplied).
 */
@SuppressWarnings("deprecation")
@Implements(ScriptIntrinsicBlur.class)
public class ShadowScriptIntrinsicBlur {

    /** The intrinsic's default radius. */
    private float radius = 5f;
    private Allocation input;

    /**
     * Sets the blur radius.
     *
     * @param radius the radius in pixels, above 0 and at most 25
     * @throws RSIllegalArgumentException for a radius outside (0, 25], as the intrinsic does
     */
    @Implementation
    protected void setRadius(float radius) {
        if (radius <= 0f || radius > 25f) {
            throw new RSIllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    /**
     * Sets the allocation whose bitmap is blurred.
     *
     * @param ain an allocation made with {@code Allocation.createFromBitmap}
     */
    @Implementation
    protected void setInput(Allocation ain) {
        this.input = ain;
    }

    /**
     * Blurs the input allocation's bitmap into the output allocation's bitmap.
     *
     * @param aout an allocation made with {@code Allocation.createFromBitmap}, the input's size
     * @throws RSInvalidStateException     when no input was set
     * @throws RSIllegalArgumentException when an allocation holds no bitmap or the sizes differ
     */
    @Implementation
    protected void forEach(Allocation aout) {
        if (input == null) {
            throw new RSInvalidStateException("No input allocation set.");
        }
        Bitmap source = bitmapOf(input);
        Bitmap target = bitmapOf(aout);
        if (source.getWidth() != target.getWidth() || source.getHeight() != target.getHeight()) {
            throw new RSIllegalArgumentException("Input and output allocations differ in size.");
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        target.setPixels(gaussianBlur(pixels, width, height, radius), 0, width, 0, 0, width, height);
    }

    /** The bitmap an allocation was created from. */
    static Bitmap bitmapOf(Allocation allocation) {
        // Unlike the intrinsic, which accepts any allocation of a matching element, this stub
        // works only with allocations made by createFromBitmap. An allocation from
        // Allocation.createTyped holds no mBitmap, so forEach throws on it.
        Bitmap bitmap = ReflectionHelpers.getField(allocation, "mBitmap");
        if (bitmap == null) {
            throw new RSIllegalArgumentException("The allocation holds no bitmap.");
        }
        return bitmap;
    }

    /**
     * Separable Gaussian blur of ARGB pixels.
     *
     * @param pixels non-premultiplied ARGB colours, row by row
     * @param width  the image width
     * @param height the image height
     * @param radius the blur radius in pixels
     * @return the blurred non-premultiplied ARGB colours
     */
    static int[] gaussianBlur(int[] pixels, int width, int height, float radius) {
        int reach = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] kernel = new float[2 * reach + 1];
        float total = 0f;
        for (int i = -reach; i <= reach; i++) {
            kernel[i + reach] = (float) Math.exp(-(i * i) / (2.0 * sigma * sigma));
            total += kernel[i + reach];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= total;
        }

        int n = width * height;
        // Planes: alpha, then premultiplied red, green, blue, all 0..255.
        float[][] planes = new float[4][n];
        for (int i = 0; i < n; i++) {
            int c = pixels[i];
            float a = (c >>> 24) / 255f;
            planes[0][i] = c >>> 24;
            planes[1][i] = ((c >> 16) & 0xff) * a;
            planes[2][i] = ((c >> 8) & 0xff) * a;
            planes[3][i] = (c & 0xff) * a;
        }
        float[] tmp = new float[n];
        for (float[] plane : planes) {
            // Horizontal pass into tmp, vertical pass back into the plane.
            for (int y = 0; y < height; y++) {
                int row = y * width;
                for (int x = 0; x < width; x++) {
                    float sum = 0f;
                    for (int k = -reach; k <= reach; k++) {
                        int sx = Math.min(width - 1, Math.max(0, x + k));
                        sum += kernel[k + reach] * plane[row + sx];
                    }
                    tmp[row + x] = sum;
                }
            }
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    float sum = 0f;
                    for (int k = -reach; k <= reach; k++) {
                        int sy = Math.min(height - 1, Math.max(0, y + k));
                        sum += kernel[k + reach] * tmp[sy * width + x];
                    }
                    plane[y * width + x] = sum;
                }
            }
        }

        int[] out = new int[n];
        for (int i = 0; i < n; i++) {
            float alpha = planes[0][i];
            int a = clamp(Math.round(alpha));
            if (a == 0) {
                continue;
            }
            // Un-premultiply: the colour planes hold channel * alpha / 255.
            float scale = 255f / alpha;
            int r = clamp(Math.round(planes[1][i] * scale));
            int g = clamp(Math.round(planes[2][i] * scale));
            int b = clamp(Math.round(planes[3][i] * scale));
            out[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        return out;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
