/*
 * Stand-in for a missing class of the colour picker library bundled into the app (a modified
 * QuadFlask colorpicker; its classes other than ColorPickerBuilder, LineView, WheelRendererFactory
 * and ColorPickerListener are not in the tree and not served). Written from those callers.
 * The "flower" wheel: circles grow from the centre to the outer ring.
 */
package com.flask.colorpicker.renderer;

public class SquareWheelRenderer extends ColorWheelRenderer {
    @Override
    protected float circleRadius(int ring, float ringStep) {
        int density = Math.max(2, option.density);
        return ringStep * (0.25f + 0.35f * ring / (density - 1));
    }
}
