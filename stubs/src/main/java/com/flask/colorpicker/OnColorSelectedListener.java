// Stand-in for the flask ColorPicker library (com.flask.colorpicker, not served by any
// registry): the listener told about each colour the user taps.
package com.flask.colorpicker;

/**
 * Receives every colour the user selects in a {@link ColorPickerView}.
 */
public interface OnColorSelectedListener {

    /**
     * @param selectedColor the tapped colour (ARGB)
     */
    void onColorSelected(int selectedColor);
}
