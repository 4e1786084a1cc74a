/*
 * Draws two translucent white guide lines into a bitmap the size of the canvas and shows that
 * bitmap as the view's image. Each call clears the bitmap, divides the screen center and radius by
 * the scale to get bitmap coordinates, and then draws one line half a radius above the center and
 * one half a radius below, both rotated about the center.
 */
package com.callavex.girl.bikini.photo.suit.gbpeditor.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class GuideLineView extends AppCompatImageView {

    private Canvas canvas = null;
    private Bitmap contents = null;
    private int canvasHeight = 0;
    private Paint draw = null;
    private Paint erase = null;
    private int canvasWidth = 0;
    private double scale = 0.0d;


    /**
     * Only this constructor builds the bitmap, canvas and paints, so drawGuideLines needs an
     * instance made with it rather than with the attribute constructor.
     */
    public GuideLineView(Context context, int width, int height, double scale) {
        this(context, null);
        canvasWidth = width;
        canvasHeight = height;
        this.scale = scale;
        try {
            contents = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception unused) {}
        canvas = new Canvas(contents);
        initPaints();
    }

    private void initPaints() {
        erase = new Paint();
        erase.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        draw = new Paint();
        // An alpha of 178 out of 255 makes the lines about 70% opaque.
        draw.setARGB(178, 255, 255, 255);
        draw.setStrokeWidth(3.0f);
        draw.setAntiAlias(true);
    }

    public GuideLineView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void drawGuideLines(float centerX, float centerY, float rotation, float rawRadius) {
        // The CLEAR paint erases the previous lines, so only the newest pair is shown.
        canvas.drawPaint(erase);
        float x = (float) (centerX / scale);
        float y = (float) (centerY / scale);
        float r = (float) (rawRadius / scale);
        // Both offsets are clamped to the height of the unrotated bitmap. For example, y 100 with
        // r 300 gives 0 and 250.
        float verticalOne = EditorUtils.clamp(y - (r / 2.0f), 0.0f, canvasHeight);
        float verticalTwo = EditorUtils.clamp(y + (r / 2.0f), 0.0f, canvasHeight);
        canvas.save();
        canvas.rotate(rotation, x, y);
        // Lines run a longer side past the bitmap at both ends, so they still cross it after a
        // rotation about the center.
        int side = Math.max(canvasWidth, canvasHeight);
        canvas.drawLine(-side, verticalOne, side * 2, verticalOne, draw);
        canvas.drawLine(-side, verticalTwo, side * 2, verticalTwo, draw);
        canvas.restore();
        setImageBitmap(contents);
    }
}
