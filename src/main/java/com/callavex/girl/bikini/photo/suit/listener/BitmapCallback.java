/*
 * Callback that receives a Bitmap; gbpBlurActivity calls it with the saved image.
 */
package com.callavex.girl.bikini.photo.suit.listener;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmap(Bitmap bitmap);
}
