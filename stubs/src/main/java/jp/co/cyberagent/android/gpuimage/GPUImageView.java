// Stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage). The served
// gpuimage-library renders with OpenGL ES, which the host lacks; this view shows the image
// filtered on the CPU in an ImageView.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A view that shows an image through a filter, scaled to fit and centred.
 */
public class GPUImageView extends FrameLayout {

    private final GPUImage gpuImage;
    private final ImageView imageView;

    /**
     * @param context the context
     */
    public GPUImageView(Context context) {
        this(context, null);
    }

    /**
     * @param context the context
     * @param attrs   layout attributes
     */
    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gpuImage = new GPUImage(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the image and shows it through the current filter.
     *
     * @param bitmap the image (not changed)
     */
    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        requestRender();
    }

    /**
     * Sets the filter and shows the image through it.
     *
     * @param filter the filter (null shows the image unchanged)
     */
    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
        requestRender();
    }

    /**
     * Renders the image through the filter again (e.g. after the filter's settings changed) and
     * shows the result. Does nothing before an image is set.
     */
    public void requestRender() {
        // Every call filters the whole image again at once, on the calling thread; the library's
        // GPUImageView only asks its GL surface to redraw.
        Bitmap rendered = gpuImage.getBitmapWithFilterApplied();
        if (rendered != null) {
            imageView.setImageBitmap(rendered);
        }
    }

    /**
     * @return the renderer holding this view's image and filter
     */
    public GPUImage getGPUImage() {
        return gpuImage;
    }
}
