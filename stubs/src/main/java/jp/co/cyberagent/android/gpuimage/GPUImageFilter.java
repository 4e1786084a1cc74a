// Stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage). The served
// gpuimage-library needs OpenGL ES, which the host lacks, so filters here compute on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * An image filter computed in Java. This base class is the identity filter; subclasses
 * override {@link #filterPixels(int[], int, int)}.
 */
public class GPUImageFilter {

    /**
     * Creates the identity filter.
     */
    public GPUImageFilter() {
    }

    /**
     * Filters an image into a new ARGB_8888 bitmap of the same size; the source is not changed.
     *
     * @param source the image
     * @return the filtered image
     */
    public Bitmap apply(Bitmap source) {
        // The library's GPUImageFilter has no apply method and filters through vertex and fragment
        // shaders; here apply and filterPixels do all the work on a pixel array.
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] filtered = filterPixels(pixels, width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(filtered, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Computes the filtered pixels. The base version returns its input.
     *
     * @param pixels ARGB colours of the image, row by row; implementations may overwrite them
     * @param width  the image width
     * @param height the image height
     * @return the filtered ARGB colours, row by row (may be {@code pixels} itself)
     */
    protected int[] filterPixels(int[] pixels, int width, int height) {
        return pixels;
    }
}
