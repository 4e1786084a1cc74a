// Stand-in for the flask ColorPicker library (com.flask.colorpicker, not served by any
// registry): instead of a colour wheel, a grid of tappable colour swatches with a preview bar of
// the selected colour.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A palette of colour swatches. The palette has one column per hue ({@code density} hues evenly
 * spaced round the colour circle) and four rows: light, pure and dark tints of each hue, and a
 * grey ramp from black to white. Tapping a swatch selects its colour, marks it with a border,
 * shows it in the preview bar on top and tells the {@link OnColorSelectedListener}s.
 */
public class ColorPickerView extends LinearLayout {

    /** How the palette is drawn: FLOWER as round swatches, CIRCLE as round-cornered squares. */
    public enum WHEEL_TYPE {
        /** Round swatches. */
        FLOWER,
        /** Round-cornered square swatches. */
        CIRCLE
    }

    private final List<OnColorSelectedListener> listeners = new ArrayList<>();
    private final List<View> swatches = new ArrayList<>();
    private final View preview;
    private final LinearLayout grid;
    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;
    private int density = 10;
    private int selectedColor = Color.WHITE;

    /**
     * @param context the context
     */
    public ColorPickerView(Context context) {
        // The library's ColorPickerView extends View and paints its colour wheel on a canvas,
        // while this stub extends LinearLayout and builds the palette from child views, so any
        // layout or drawing code that relies on the library's view will behave differently here.
        super(context);
        setOrientation(VERTICAL);
        int pad = dp(16);
        setPadding(pad, dp(8), pad, dp(8));
        preview = new View(context);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, dp(32)));
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        LayoutParams gridParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        gridParams.topMargin = dp(8);
        addView(grid, gridParams);
        rebuild();
    }

    /**
     * @param density how many hues (palette columns) to offer, at least 2
     */
    public void setDensity(int density) {
        this.density = Math.max(2, density);
        rebuild();
    }

    /**
     * @param wheelType the swatch shape
     */
    public void setWheelType(WHEEL_TYPE wheelType) {
        this.wheelType = wheelType != null ? wheelType : WHEEL_TYPE.FLOWER;
        rebuild();
    }

    /**
     * Selects a colour without telling the listeners (used for the initial colour, which need
     * not be one of the palette's).
     *
     * @param color the colour (ARGB)
     */
    public void setInitialColor(int color) {
        selectedColor = color;
        updateSelection();
    }

    /**
     * @return the selected colour (ARGB)
     */
    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * @param listener told about every colour the user taps
     */
    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Selects a colour as a tap on its swatch does: marks it and tells the listeners.
     *
     * @param color the colour (ARGB)
     */
    public void selectColor(int color) {
        selectedColor = color;
        updateSelection();
        for (OnColorSelectedListener listener : listeners) {
            listener.onColorSelected(color);
        }
    }

    /** Palette colours: light, pure and dark rows per hue, then a grey ramp. */
    private int[][] palette() {
        float[][] tones = {{0.45f, 1f}, {1f, 1f}, {1f, 0.6f}};
        int[][] rows = new int[tones.length + 1][density];
        for (int row = 0; row < tones.length; row++) {
            for (int col = 0; col < density; col++) {
                float hue = 360f * col / density;
                rows[row][col] = hsv(hue, tones[row][0], tones[row][1]);
            }
        }
        for (int col = 0; col < density; col++) {
            int grey = Math.round(255f * col / (density - 1));
            rows[tones.length][col] = Color.rgb(grey, grey, grey);
        }
        return rows;
    }

    /** Opaque colour of hue (degrees), saturation and value (0..1), computed in Java. */
    private static int hsv(float hue, float saturation, float value) {
        float chroma = value * saturation;
        float sixth = (hue % 360f) / 60f;
        float second = chroma * (1f - Math.abs(sixth % 2f - 1f));
        float m = value - chroma;
        // Per sixth of the circle: which of chroma, second and 0 go to red, green and blue.
        float[][] order = {
                {chroma, second, 0f},
                {second, chroma, 0f},
                {0f, chroma, second},
                {0f, second, chroma},
                {second, 0f, chroma},
                {chroma, 0f, second}
        };
        float[] rgb = order[Math.min(5, (int) sixth)];
        return Color.rgb(Math.round((rgb[0] + m) * 255f), Math.round((rgb[1] + m) * 255f),
                Math.round((rgb[2] + m) * 255f));
    }

    private void rebuild() {
        grid.removeAllViews();
        swatches.clear();
        int size = dp(24);
        int gap = dp(2);
        for (int[] rowColors : palette()) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            for (final int color : rowColors) {
                View swatch = new View(getContext());
                swatch.setTag(color);
                swatch.setClickable(true);
                swatch.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectColor(color);
                    }
                });
                LayoutParams params = new LayoutParams(0, size, 1f);
                params.setMargins(gap, gap, gap, gap);
                row.addView(swatch, params);
                swatches.add(swatch);
            }
            grid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        updateSelection();
    }

    private void updateSelection() {
        preview.setBackground(shape(selectedColor, false, false));
        for (View swatch : swatches) {
            int color = (Integer) swatch.getTag();
            swatch.setBackground(shape(color, wheelType == WHEEL_TYPE.FLOWER, color == selectedColor));
        }
    }

    private GradientDrawable shape(int color, boolean round, boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        if (round) {
            drawable.setShape(GradientDrawable.OVAL);
        } else {
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(dp(4));
        }
        if (selected) {
            int contrast = Color.red(color) + Color.green(color) + Color.blue(color) > 384
                    ? Color.BLACK : Color.WHITE;
            drawable.setStroke(dp(3), contrast);
        } else {
            drawable.setStroke(1, Color.GRAY);
        }
        return drawable;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
