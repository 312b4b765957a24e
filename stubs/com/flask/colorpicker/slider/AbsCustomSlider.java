/*
 * Stand-in for a missing class of the colour picker library bundled into the app (a modified
 * QuadFlask colorpicker; its classes other than ColorPickerBuilder, LineView, WheelRendererFactory
 * and ColorPickerListener are not in the tree and not served). Written from those callers.
 * Base of the sliders: a horizontal bar with a round handle; dragging sets a value 0..1 and
 * reports it through onValueChanged.
 */
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.flask.colorpicker.ColorPickerView;

public abstract class AbsCustomSlider extends View {
    protected float value = 1f;
    protected int color = Color.WHITE;
    protected ColorPickerView colorPicker;
    protected final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AbsCustomSlider(Context context) {
        this(context, null);
    }

    public AbsCustomSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        handlePaint.setColor(Color.WHITE);
    }

    public void setColorPicker(ColorPickerView colorPicker) {
        this.colorPicker = colorPicker;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    protected float handleRadius() {
        return getHeight() / 2f;
    }

    /** Paints the bar between left and right at the vertical centre. */
    protected abstract void drawBar(Canvas canvas, float left, float right, float centerY);

    protected abstract void onValueChanged(float value);

    @Override
    protected void onDraw(Canvas canvas) {
        float r = handleRadius();
        drawBar(canvas, r, getWidth() - r, getHeight() / 2f);
        float x = r + (getWidth() - 2 * r) * value;
        canvas.drawCircle(x, getHeight() / 2f, r * 0.8f, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float r = handleRadius();
                float width = getWidth() - 2 * r;
                value = width <= 0 ? 0f : Math.max(0f, Math.min(1f, (event.getX() - r) / width));
                onValueChanged(value);
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
