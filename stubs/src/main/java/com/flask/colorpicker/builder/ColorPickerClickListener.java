// Stand-in for the flask ColorPicker library (com.flask.colorpicker, not served by any
// registry): the listener of the colour dialog's positive button.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/**
 * Receives the chosen colour when the dialog's positive button is pressed.
 */
public interface ColorPickerClickListener {

    /**
     * @param dialog        the dialog
     * @param selectedColor the selected colour (the initial one if none was tapped)
     * @param allColors     the selected colours; here always just {@code selectedColor}
     */
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
