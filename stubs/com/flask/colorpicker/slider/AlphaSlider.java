/*
 * Stand-in for a missing class of the colour picker library bundled into the app (a modified
 * QuadFlask colorpicker; its classes other than ColorPickerBuilder, LineView, WheelRendererFactory
 * and ColorPickerListener are not in the tree and not served). Written from those callers.
 * Slider of the colour's alpha, from transparent to opaque.
 */
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

public class AlphaSlider extends AbsCustomSlider {

    public AlphaSlider(Context context) {
        super(context);
    }

    public AlphaSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setColor(int color) {
        value = Color.alpha(color) / 255f;
        super.setColor(color);
    }

    @Override
    protected void drawBar(Canvas canvas, float left, float right, float centerY) {
        int opaque = color | 0xff000000;
        barPaint.setShader(new LinearGradient(left, 0, right, 0, opaque & 0x00ffffff, opaque, Shader.TileMode.CLAMP));
        barPaint.setStrokeWidth(getHeight() / 3f);
        canvas.drawLine(left, centerY, right, centerY, barPaint);
    }

    @Override
    protected void onValueChanged(float value) {
        if (colorPicker != null) {
            colorPicker.setAlphaValue(value);
        }
    }
}
