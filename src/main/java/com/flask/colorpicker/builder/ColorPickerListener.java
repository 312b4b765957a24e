/*
 * Positive-button callback receiving the dialog, selected color, all colors and line width.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors,float lineWeight);
}
