/*
 * Callback with one method that receives a Bitmap through onResult.
 */
package com.callavex.girl.bikini.photo.suit.listener;

import android.graphics.Bitmap;

public interface ResultCallback {
    void onResult(Bitmap bitmap);
}
