/*
 * Stand-in for a missing class of the colour picker library bundled into the app (a modified
 * QuadFlask colorpicker; its classes other than ColorPickerBuilder, LineView, WheelRendererFactory
 * and ColorPickerListener are not in the tree and not served). Written from those callers.
 * One pickable colour of the wheel: its centre and its hue and saturation.
 */
package com.flask.colorpicker.renderer;

public class ColorCircle {
    public final float x;
    public final float y;
    public final float[] hsv;

    public ColorCircle(float x, float y, float[] hsv) {
        this.x = x;
        this.y = y;
        this.hsv = hsv;
    }

    public double sqDist(float px, float py) {
        double dx = x - px;
        double dy = y - py;
        return dx * dx + dy * dy;
    }
}
