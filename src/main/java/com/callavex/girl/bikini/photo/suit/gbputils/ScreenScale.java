/*
 * Holds the pixel width and height of the editing area and turns percentages of that size, dp
 * values and colour ints into the forms the views need. Instances come only from init, which reads
 * the first two elements of screenSize.
 */
package com.callavex.girl.bikini.photo.suit.gbputils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Size of the editing area, used to turn the sticker items' percentages into pixels.
 */
public class ScreenScale {

    private int width;
    private int height;

    private ScreenScale(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Takes the area's width and height from screenSize; canvasSize is the drawing area, the same
     * size here.
     */
    public static ScreenScale init(Context context, int[] screenSize, int[] canvasSize) {
        // screenSize must hold at least two elements, width then height; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        return new ScreenScale(screenSize[0], screenSize[1]);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int dpToPx(Context context, int dp) {
        // Scales by the display density, then the cast truncates toward zero: 10 dp at density
        // 2.75 is 27.5 and becomes 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The given percent of the width in pixels; 25 of 400 gives 100.
     */
    public float percentOfWidth(float percent) {
        return width * percent / 100f;
    }

    public float percentOfHeight(float percent) {
        // Works like percentOfWidth on the height: 50 of 600 gives 300.
        return height * percent / 100f;
    }

    /**
     * The colour as "#AARRGGBB".
     */
    public String toHexColor(int color) {
        // %08X pads to eight hex digits and prints the int's bits unsigned, so opaque red
        // 0xFFFF0000 gives #FFFF0000 and not a negative number.
        return String.format("#%08X", color);
    }
}
