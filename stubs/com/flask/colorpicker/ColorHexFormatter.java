/*
 * Stand-in for a missing class of the colour picker library bundled into the app (a modified
 * QuadFlask colorpicker; its classes other than ColorPickerBuilder, LineView, WheelRendererFactory
 * and ColorPickerListener are not in the tree and not served). Written from those callers.
 * Formats a colour as "#RRGGBB", or "#AARRGGBB" with alpha.
 */
package com.flask.colorpicker;

import java.util.Locale;

public final class ColorHexFormatter {

    private ColorHexFormatter() {
    }

    public static String format(int color, boolean withAlpha) {
        return withAlpha ? String.format(Locale.US, "#%08X", color) : String.format(Locale.US, "#%06X", color & 0xffffff);
    }
}
