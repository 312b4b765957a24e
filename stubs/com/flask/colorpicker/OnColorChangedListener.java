/*
 * Stand-in for a missing class of the colour picker library bundled into the app (a modified
 * QuadFlask colorpicker; its classes other than ColorPickerBuilder, LineView, WheelRendererFactory
 * and ColorPickerListener are not in the tree and not served). Written from those callers.
 */
package com.flask.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
