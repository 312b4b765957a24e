/*
 * Stand-in for a missing class of the colour picker library bundled into the app (a modified
 * QuadFlask colorpicker; its classes other than ColorPickerBuilder, LineView, WheelRendererFactory
 * and ColorPickerListener are not in the tree and not served). Written from those callers.
 * Slider of the stroke width, 1 to 50, drawn as a plain bar in its colour.
 */
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class TextSizeSlider extends AbsCustomSlider {
    private static final float MIN = 1f;
    private static final float MAX = 50f;

    public TextSizeSlider(Context context) {
        super(context);
    }

    public TextSizeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the current width (1..50), not the view's width. */
    public void setWidth(float textSize) {
        value = (Math.max(MIN, Math.min(MAX, textSize)) - MIN) / (MAX - MIN);
        invalidate();
    }

    @Override
    protected void drawBar(Canvas canvas, float left, float right, float centerY) {
        barPaint.setShader(null);
        barPaint.setColor(color);
        barPaint.setStrokeWidth(getHeight() / 3f);
        canvas.drawLine(left, centerY, right, centerY, barPaint);
    }

    @Override
    protected void onValueChanged(float value) {
        if (colorPicker != null) {
            colorPicker.setTextSize(MIN + value * (MAX - MIN));
        }
    }
}
