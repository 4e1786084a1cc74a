// Stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage). The served
// gpuimage-library needs OpenGL ES, which the host lacks, so images are filtered on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Holds an image and a filter and renders the filtered image.
 */
public class GPUImage {

    private GPUImageFilter filter;
    private Bitmap image;

    /**
     * @param context any context (not needed for CPU rendering)
     */
    public GPUImage(Context context) {
    }

    /**
     * @param filter the filter to render with (null renders the image unchanged)
     */
    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /**
     * @param bitmap the image to filter (kept by reference, never changed)
     */
    public void setImage(Bitmap bitmap) {
        this.image = bitmap;
    }

    /**
     * Renders the image with the current filter into a new ARGB_8888 bitmap.
     *
     * @return the filtered image, or null when no image is set
     */
    public Bitmap getBitmapWithFilterApplied() {
        if (image == null) {
            return null;
        }
        if (filter == null) {
            return image.copy(Bitmap.Config.ARGB_8888, true);
        }
        // The filter runs right here on the CPU and the context is never used; the library's
        // GPUImage renders offscreen with OpenGL ES, and its constructor throws when OpenGL ES 2.0
        // is unsupported.
        return filter.apply(image);
    }
}
