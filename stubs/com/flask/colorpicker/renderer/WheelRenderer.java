/*
 * Stand-in for a missing class of the colour picker library bundled into the app (a modified
 * QuadFlask colorpicker; its classes other than ColorPickerBuilder, LineView, WheelRendererFactory
 * and ColorPickerListener are not in the tree and not served). Written from those callers.
 */
package com.flask.colorpicker.renderer;

import java.util.List;

public interface WheelRenderer {
    void draw();

    ColorWheelRenderOption getRenderOption();

    void initWith(ColorWheelRenderOption option);

    List<ColorCircle> getColorCircleList();
}
