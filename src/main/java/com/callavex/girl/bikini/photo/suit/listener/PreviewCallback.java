/*
 * Callback with one method that receives a Bitmap through onPreview.
 */
package com.callavex.girl.bikini.photo.suit.listener;

import android.graphics.Bitmap;

public interface PreviewCallback {
    void onPreview(Bitmap bitmap);
}
