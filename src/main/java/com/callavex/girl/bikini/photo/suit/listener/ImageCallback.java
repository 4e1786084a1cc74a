/*
 * Callback with one method that receives a Bitmap through onImage.
 */
package com.callavex.girl.bikini.photo.suit.listener;

import android.graphics.Bitmap;

public interface ImageCallback {
    void onImage(Bitmap bitmap);
}
