// Stand-in for an internal class of the Google Mobile Ads SDK (not served by any registry),
// which the app uses only to run code on the main thread.
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread helper.
 */
public final class zzahn {

    private zzahn() {
    }

    /**
     * Posts {@code runnable} to the main thread's looper; it runs there later, also when called
     * from the main thread itself.
     *
     * @param runnable the code to run on the main thread
     */
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
