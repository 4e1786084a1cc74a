/*
 * Keeps an offscreen ARGB bitmap of the size given at construction, with a canvas bound to it.
 * Each drawCircle wipes the bitmap, draws a stroked circle in its pixels and shows it as this
 * view's image.
 */
package com.callavex.girl.bikini.photo.suit.gbpeditor.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.AppCompatImageView;

/**
 * Draws the focus circle into its own canvas-sized bitmap, then shows that bitmap.
 */
public class CircleGuideView extends AppCompatImageView {

    private Canvas canvas = null;
    private Bitmap contents = null;
    private Paint draw = null;
    private Paint erase = null;
    /**
     * Divides caller coordinates into bitmap pixels: with scale 2, centre (400, 300) and radius 50
     * are drawn at (200, 150) with radius 25.
     */
    private double scale = 0.0d;

    public CircleGuideView(Context context, int width, int height, double scale) {
        super(context);
        this.scale = scale;
        contents = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(contents);
        erase = new Paint();
        // CLEAR paint resets every pixel to transparent.
        erase.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        draw = new Paint();
        // The same white at about 70% opacity as GuideLineView's lines.
        draw.setARGB(178, 255, 255, 255);
        draw.setStrokeWidth(3.0f);
        draw.setStyle(Paint.Style.STROKE);
        draw.setAntiAlias(true);
    }

    /**
     * Clears the bitmap and draws one circle, so only the latest one stays visible.
     */
    public void drawCircle(float centerX, float centerY, float radius) {
        canvas.drawPaint(erase);
        canvas.drawCircle((float) (centerX / scale), (float) (centerY / scale), (float) (radius / scale), draw);
        setImageBitmap(contents);
    }
}
