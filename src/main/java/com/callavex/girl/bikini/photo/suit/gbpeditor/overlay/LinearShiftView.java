/*
 * Builds a linear tilt-shift layer. One of two photos is drawn, stretched to the canvas, into an
 * owned bitmap. That bitmap is then masked with a rotated vertical gradient, so a band around the
 * center turns transparent and the areas beyond the band keep the photo. The result is shown as
 * the view's image and can be read back with getLinearShiftBitmap. Only the sizing constructor
 * creates the bitmap, canvas and paint that drawShiftGradient uses.
 */
package com.callavex.girl.bikini.photo.suit.gbpeditor.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class LinearShiftView extends AppCompatImageView {
    private Bitmap bitmap = null;
    private int canvasHeight = 0;
    private Canvas canvas = null;
    private int canvasWidth = 0;
    private Paint paint = null;
    /**
     * Divisor that turns the screen coordinates passed to drawShiftGradient into bitmap pixels.
     */
    private double scaleRatio = 0.0d;


    public LinearShiftView(Context context, int canvasWidth, int canvasHeight, double scaleRatio) {
        this(context, null);
        this.canvasWidth = canvasWidth;
        this.scaleRatio = scaleRatio;
        this.canvasHeight = canvasHeight;
        try {
            this.bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        } catch (Exception ex) {}
        this.canvas = new Canvas(bitmap);
        paint = new Paint();
    }

    public LinearShiftView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Stretches the bitmap to the canvas size, as the photo behind it is. It is drawn at the
     * origin over the previous content.
     */
    private void drawBitmapCover(Bitmap bitmap) {
        Bitmap scaled = null;
        // A null or recycled input draws nothing, and the bitmap keeps whatever it already held.
        if (bitmap != null && !bitmap.isRecycled()) {
            int dstWidth;
            int dstHeight;
            if (bitmap.getWidth() > bitmap.getHeight()) {
                dstHeight = canvasWidth * bitmap.getHeight() / bitmap.getWidth();
                dstWidth = canvasWidth;
            } else {
                dstHeight = canvasWidth;
                dstWidth = canvasWidth * bitmap.getWidth() / bitmap.getHeight();
            }

            scaled = BitmapScaler.scaleBitmap(bitmap,
                    canvasWidth, canvasHeight);
            if (scaled != null && !scaled.isRecycled()) {
                canvas.drawBitmap(scaled, 0.0f, 0.0f, null);
            }
        }
    }

    /**
     * Layer 0 draws bitmap1 and any other layer draws bitmap2; the gradient mask is applied in
     * both cases.
     */
    public void drawShiftGradient(int layer, float centerX, float centerY, float rotation, float rawRadius, Bitmap bitmap1, Bitmap bitmap2) {
        float x = (float) (centerX / scaleRatio);
        float y = (float) (centerY / scaleRatio);
        float radius = (float) (rawRadius / scaleRatio);
        if (layer == 0) {
            drawBitmapCover(bitmap1);
        } else {
            drawBitmapCover(bitmap2);
        }
        // 16777215 is fully transparent white. Under DST_IN the band
        // between pos2 and pos3 is cleared and the outer parts keep the photo.
        int[] colors = new int[]{Color.WHITE, Color.WHITE, 16777215, 16777215, Color.WHITE, Color.WHITE};
        for (double temp = 360.0d - ((double) rotation); temp >= 180.0d; temp -= 180.0d) {}
        float pos1 = EditorUtils.clamp(y - (radius / 2), 0, canvasHeight);
        float pos2;
        float pos3;
        // Layer 0 ramps from opaque to clear over only 3 px at each edge of the band, while other
        // layers clear just the middle half. For example, with y 500 and radius 400, layer 0 gives
        // stops 300, 303, 697 and 700, and other layers give 300, 400, 600 and 700.
        if (layer == 0) {
            pos2 = EditorUtils.clamp(y - (radius / 2) + 3, 0, canvasHeight);
            pos3 = EditorUtils.clamp((radius / 2) + y - 3, 0, canvasHeight);
        } else {
            pos2 = EditorUtils.clamp(y - (radius / 4), 0, canvasHeight);
            pos3 = EditorUtils.clamp((radius / 4) + y, 0, canvasHeight);
        }

        float pos6 = EditorUtils.clamp((radius / 2) + y, 0, canvasHeight);
        // The gradient runs from top to bottom of the unrotated canvas, so each stop is a fraction
        // of canvasHeight. For example, pos1 of 300 on a 1000 px canvas becomes 0.3.
        LinearGradient linearGradient = new LinearGradient(0,
                0,
                0,
                canvasHeight, colors, new float[]{
                0.0f, pos1 / canvasHeight, pos2 / canvasHeight, pos3 / canvasHeight,
                pos6 / canvasHeight, 1.0f}, Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        paint.setAntiAlias(true);
        // DST_IN keeps the photo already drawn and scales it by the gradient's alpha, so white
        // stops keep pixels and transparent stops erase them.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.save();
        // Rotating about the mapped center tilts the band around that point, and restore undoes
        // the rotation before the next call.
        canvas.rotate(rotation, x, y);
        // The rect extends past the bitmap on every side by its longer side, so it also covers a
        // bitmap wider than tall.
        int side = Math.max(canvasWidth, canvasHeight);
        canvas.drawRect(-side, -side, 2 * side, 2 * side, paint);
        canvas.restore();
        setImageBitmap(bitmap);
    }

    public Bitmap getLinearShiftBitmap() {
        return bitmap;
    }

}
