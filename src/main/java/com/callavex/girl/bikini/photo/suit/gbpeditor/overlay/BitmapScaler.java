/*
 * Resizes a bitmap to an exact width and height by drawing it through a scale matrix, so the
 * aspect ratio is not kept.
 */
package com.callavex.girl.bikini.photo.suit.gbpeditor.overlay;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapScaler {

    public static Bitmap scaleBitmap(Bitmap bitmap, int desWidth, int desHeight) {
        int toWidth = desWidth;
        int toHeight = desHeight;
        // A zero or negative target becomes 1 pixel, so neither scale factor is ever zero.
        if (desWidth <= 0) {
            toWidth = 1;
        }
        if (desHeight <= 0) {
            toHeight = 1;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(((float) toWidth) / width, ((float) toHeight) / height);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
}
