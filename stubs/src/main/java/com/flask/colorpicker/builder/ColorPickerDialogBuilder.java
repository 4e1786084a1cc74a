// Stand-in for the flask ColorPicker library (com.flask.colorpicker, not served by any
// registry): builds an AppCompat AlertDialog holding a ColorPickerView (a swatch palette).
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

/**
 * Builder of a colour choosing dialog. The context must have an AppCompat theme.
 */
public class ColorPickerDialogBuilder {

    private final AlertDialog.Builder builder;
    private final ColorPickerView pickerView;

    private ColorPickerDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        // Unlike the library's builder, this stub offers no lightness or alpha slider, so the
        // dialog's content is the swatch palette alone.
        pickerView = new ColorPickerView(builder.getContext());
        builder.setView(pickerView);
    }

    /**
     * @param context a context with an AppCompat theme (e.g. an AppCompatActivity)
     * @return a new builder
     */
    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    /**
     * @param title the dialog title
     * @return this builder
     */
    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    /**
     * @param color the colour selected when the dialog opens
     * @return this builder
     */
    public ColorPickerDialogBuilder initialColor(int color) {
        pickerView.setInitialColor(color);
        return this;
    }

    /**
     * @param wheelType the swatch shape
     * @return this builder
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        pickerView.setWheelType(wheelType);
        return this;
    }

    /**
     * @param density how many hues the palette offers
     * @return this builder
     */
    public ColorPickerDialogBuilder density(int density) {
        pickerView.setDensity(density);
        return this;
    }

    /**
     * @param listener told about every swatch the user taps
     * @return this builder
     */
    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        pickerView.addOnColorSelectedListener(listener);
        return this;
    }

    /**
     * Adds the positive button, which hands the selected colour to {@code listener} and closes
     * the dialog.
     *
     * @param text     the button text
     * @param listener receives the selected colour
     * @return this builder
     */
    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, final ColorPickerClickListener listener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    int color = pickerView.getSelectedColor();
                    // The library fills allColors with one entry per picker slot, while this stub
                    // always passes a one-element array holding the selected colour.
                    listener.onClick(dialog, color, new Integer[]{color});
                }
            }
        });
        return this;
    }

    /**
     * Adds the negative button, which closes the dialog.
     *
     * @param text     the button text
     * @param listener called on a press (may be null)
     * @return this builder
     */
    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /**
     * @return the dialog (not yet shown)
     */
    public AlertDialog build() {
        return builder.create();
    }
}
