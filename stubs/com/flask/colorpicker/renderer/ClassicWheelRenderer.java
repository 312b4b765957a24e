/*
 * Stand-in for a missing class of the colour picker library bundled into the app (a modified
 * QuadFlask colorpicker; its classes other than ColorPickerBuilder, LineView, WheelRendererFactory
 * and ColorPickerListener are not in the tree and not served). Written from those callers.
 * The plain wheel: circles of one size on every ring.
 */
package com.flask.colorpicker.renderer;

public class ClassicWheelRenderer extends ColorWheelRenderer {
    @Override
    protected float circleRadius(int ring, float ringStep) {
        return ringStep * 0.4f;
    }
}
