/*
 * Small shared helpers that clamp a value, read the screen size in pixels, convert dp to pixels
 * and measure the distance between the first two touch pointers.
 */
package com.callavex.girl.bikini.photo.suit.gbpeditor.overlay;

import android.content.Context;
import android.view.MotionEvent;

public class EditorUtils {

    public static float clamp(float value, float min, float max) {
        float val = value;
        // A value within 1e-8 of either bound snaps to that bound. The max test runs last, so when
        // min exceeds max the result is max.
        if (value < min + 1.0E-8d) {
            val = min;
        }
        if (val > max - 1.0E-8d) {
            val = max;
        }
        return val;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 3 dp at density 1.5
        // gives 4.5, plus 0.5 is 5.0, so the result is 5.
        return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The event must hold at least two pointers; the result is the straight-line gap between
     * pointers 0 and 1.
     */
    public static double pinchDistance(MotionEvent event) {
        float x0 = event.getX(0);
        float x1 = event.getX(1);
        float y0 = event.getY(0);
        float y1 = event.getY(1);
        float dx = Math.abs(x0 - x1);
        float dy = Math.abs(y0 - y1);
        return Math.sqrt(dx * dx + dy * dy);
    }
}
