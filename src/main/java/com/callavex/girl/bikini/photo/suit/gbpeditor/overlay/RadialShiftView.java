/*
 * Builds a round tilt-shift layer. One of two photos is drawn, stretched to the canvas, into an
 * owned bitmap. That bitmap is then masked with a radial gradient, so a disc around the center
 * turns transparent and the surrounding area keeps the photo. The result is shown as the view's
 * image and returned by getRoundShiftBitmap. Only the sizing constructor creates the bitmap,
 * canvas and paint that drawRadialGradient needs.
 */
package com.callavex.girl.bikini.photo.suit.gbpeditor.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RadialShiftView extends AppCompatImageView {
    private Bitmap bitmap = null;
    private int canvasHeight = 0;
    private Canvas canvas = null;
    private int canvasWidth = 0;
    private Paint paint = null;
    private double scaleRatio = 0.0d;


    public RadialShiftView(Context context, int canvasWidth, int canvasHeight, double scaleRatio) {
        this(context, null);
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.scaleRatio = scaleRatio;
        try {
            this.bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        } catch (Exception ex) {

        }

        this.canvas = new Canvas(bitmap);
        paint = new Paint();
    }

    public RadialShiftView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void drawBitmapCover(Bitmap bitmap) {
        Bitmap scaled = null;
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
     * Mode 0 draws bitmap1 and any other mode draws bitmap2; the mask is applied afterwards in
     * both cases.
     */
    public void drawRadialGradient(int mode, float centerX, float centerY, float radius, Bitmap bitmap1, Bitmap bitmap2) {
        float r2 = radius / 2;
        if (mode == 0) {
            drawBitmapCover(bitmap1);
        } else {
            drawBitmapCover(bitmap2);
        }
        // The stops are transparent at the center and white further out, so under DST_IN the disc
        // is cleared and the surrounding area keeps the photo.
        int[] colors = new int[]{ 16777215, 16777215, Color.WHITE,  Color.WHITE};

        // The stops are clamped to 0..canvasHeight and then divided by radius. For example, radius
        // 200 in mode 0 gives pos1 197 and a stop of 0.985, which makes a sharp edge. Other modes
        // give 100 and 0.5, which makes a wide ramp.
        float pos1 = Math.max(Math.min(mode == 0 ? radius - 3 : radius - r2, canvasHeight), 0);
        float pos2 = Math.max(Math.min(radius, canvasHeight), 0);
        RadialGradient radialGradient = new RadialGradient((float) (centerX / scaleRatio), (float) (centerY / scaleRatio), (float) (radius / scaleRatio), colors, new float[]{0.0f, pos1 / radius, pos2 / radius, 1.0f}, Shader.TileMode.CLAMP);
        paint.setShader(radialGradient);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // The mask is drawn over the whole canvas without rotation.
        canvas.drawRect(0.0f, 0.0f, canvasWidth, canvasHeight, paint);
        setImageBitmap(bitmap);
    }

    public Bitmap getRoundShiftBitmap() {
        return bitmap;
    }
}
