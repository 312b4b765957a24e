/*
 * Stand-in for a missing class of the colour picker library bundled into the app (a modified
 * QuadFlask colorpicker; its classes other than ColorPickerBuilder, LineView, WheelRendererFactory
 * and ColorPickerListener are not in the tree and not served). Written from those callers.
 * What a renderer draws with: density (rings), sizes, alpha, lightness and the target canvas.
 */
package com.flask.colorpicker.renderer;

import android.graphics.Canvas;

public class ColorWheelRenderOption {
    public int density;
    public float maxRadius;
    public float cSize;
    public float alpha;
    public float lightness;
    public Canvas targetCanvas;
}
