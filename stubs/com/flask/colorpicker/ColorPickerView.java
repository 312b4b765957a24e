/*
 * Stand-in for a missing class of the colour picker library bundled into the app (a modified
 * QuadFlask colorpicker; its classes other than ColorPickerBuilder, LineView, WheelRendererFactory
 * and ColorPickerListener are not in the tree and not served). Written from those callers.
 * The colour wheel: a tap or drag picks the nearest colour circle; the colour (with the lightness
 * and alpha of the sliders) goes to the sliders, the hex text, the preview line, the preset swatch
 * and the listeners. The stroke-width slider sets the preview line's width and its label.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flask.colorpicker.renderer.ClassicWheelRenderer;
import com.flask.colorpicker.renderer.ColorCircle;
import com.flask.colorpicker.renderer.ColorWheelRenderOption;
import com.flask.colorpicker.renderer.WheelRenderer;
import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.LightnessSlider;
import com.flask.colorpicker.slider.TextSizeSlider;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {

    public static final class WheelType {
        public static final int FLOWER = 0;
        public static final int CLASSIC = 1;
    }

    public Integer[] presetColors = new Integer[]{null, null, null, null, null};
    public int presetIndex;
    public List<OnColorChangedListener> colorChangeListeners = new ArrayList<>();

    private WheelRenderer renderer = new ClassicWheelRenderer();
    private int density = 10;
    private float lightness = 1f;
    private float alpha = 1f;
    private float[] selectedHsv = {0f, 0f, 1f};
    private ColorCircle selectedCircle;
    private Bitmap wheelBitmap;
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private LightnessSlider lightnessSlider;
    private AlphaSlider alphaSlider;
    private TextSizeSlider textSizeSlider;
    private EditText colorEdit;
    private LineView lineView;
    private TextView textSizeView;
    private LinearLayout presetView;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(4f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || height == 0) {
            height = width;
        }
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        renderWheel();
    }

    private void renderWheel() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        wheelBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        ColorWheelRenderOption option = renderer.getRenderOption();
        option.density = density;
        option.maxRadius = Math.min(getWidth(), getHeight()) / 2f * 0.85f;
        option.cSize = option.maxRadius / density;
        option.alpha = alpha;
        option.lightness = lightness;
        option.targetCanvas = new Canvas(wheelBitmap);
        renderer.initWith(option);
        renderer.draw();
        selectedCircle = nearest(selectedHsv);
        invalidate();
    }

    private ColorCircle nearest(float[] hsv) {
        ColorCircle best = null;
        double bestDist = Double.MAX_VALUE;
        for (ColorCircle circle : renderer.getColorCircleList()) {
            double dh = Math.abs(circle.hsv[0] - hsv[0]);
            dh = Math.min(dh, 360 - dh) / 180.0 * hsv[1];
            double ds = circle.hsv[1] - hsv[1];
            double d = dh * dh + ds * ds;
            if (d < bestDist) {
                bestDist = d;
                best = circle;
            }
        }
        return best;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (wheelBitmap != null) {
            canvas.drawBitmap(wheelBitmap, 0, 0, null);
        }
        if (selectedCircle != null) {
            markPaint.setColor(lightness > 0.5f ? Color.BLACK : Color.WHITE);
            canvas.drawCircle(selectedCircle.x, selectedCircle.y, renderer.getRenderOption().cSize, markPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                ColorCircle best = null;
                double bestDist = Double.MAX_VALUE;
                for (ColorCircle circle : renderer.getColorCircleList()) {
                    double d = circle.sqDist(event.getX(), event.getY());
                    if (d < bestDist) {
                        bestDist = d;
                        best = circle;
                    }
                }
                if (best != null) {
                    selectedCircle = best;
                    selectedHsv = new float[]{best.hsv[0], best.hsv[1], lightness};
                    updateViews(getSelectedColor());
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                int color = getSelectedColor();
                for (OnColorChangedListener listener : colorChangeListeners) {
                    listener.onColorChanged(color);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Sets the colour; with updateViews the sliders, text and line follow it. */
    public void setColor(int color, boolean updateViews) {
        Color.colorToHSV(color, selectedHsv);
        lightness = selectedHsv[2];
        alpha = Color.alpha(color) / 255f;
        selectedCircle = nearest(selectedHsv);
        if (updateViews) {
            updateViews(color);
        }
        invalidate();
    }

    public int getSelectedColor() {
        float[] hsv = {selectedHsv[0], selectedHsv[1], lightness};
        return Color.HSVToColor(Math.round(alpha * 255), hsv);
    }

    public Integer[] getAllColors() {
        return presetColors;
    }

    private void updateViews(int color) {
        if (presetColors != null && presetIndex < presetColors.length) {
            presetColors[presetIndex] = color;
        }
        if (lightnessSlider != null) {
            lightnessSlider.setColor(color);
        }
        if (alphaSlider != null) {
            alphaSlider.setColor(color);
        }
        if (colorEdit != null) {
            colorEdit.setText(ColorHexFormatter.format(color, alphaSlider != null));
        }
        if (lineView != null) {
            lineView.setColor(color);
        }
        if (presetView != null && presetIndex < presetView.getChildCount()) {
            View swatch = presetView.getChildAt(presetIndex).findViewById(R.id.image_preview);
            if (swatch instanceof ImageView) {
                ((ImageView) swatch).setImageDrawable(new android.graphics.drawable.ColorDrawable(color));
            }
        }
    }

    /** Called by the lightness slider, 0..1. */
    public void setLightness(float value) {
        lightness = value;
        renderWheel();
        updateViews(getSelectedColor());
        notifyListeners();
    }

    /** Called by the alpha slider, 0..1. */
    public void setAlphaValue(float value) {
        alpha = value;
        renderWheel();
        updateViews(getSelectedColor());
        notifyListeners();
    }

    /** Called by the stroke-width slider, 1..50. */
    public void setTextSize(float value) {
        if (lineView != null) {
            lineView.setWidth(value / 50);
        }
        if (textSizeView != null) {
            textSizeView.setText("" + (int) value);
        }
    }

    private void notifyListeners() {
        int color = getSelectedColor();
        for (OnColorChangedListener listener : colorChangeListeners) {
            listener.onColorChanged(color);
        }
    }

    public void setLightnessSlider(LightnessSlider slider) {
        lightnessSlider = slider;
        if (slider != null) {
            slider.setColorPicker(this);
            slider.setColor(getSelectedColor());
        }
    }

    public void setAlphaSlider(AlphaSlider slider) {
        alphaSlider = slider;
        if (slider != null) {
            slider.setColorPicker(this);
            slider.setColor(getSelectedColor());
        }
    }

    public void setTextSizeSlider(TextSizeSlider slider) {
        textSizeSlider = slider;
        if (slider != null) {
            slider.setColorPicker(this);
        }
    }

    public void setColorEdit(EditText colorEdit) {
        this.colorEdit = colorEdit;
        if (colorEdit != null) {
            colorEdit.setVisibility(View.VISIBLE);
        }
    }

    public void setLineView(LineView lineView) {
        this.lineView = lineView;
    }

    public void setTextSizeView(TextView textSizeView) {
        this.textSizeView = textSizeView;
    }

    public void setPresetView(LinearLayout presetView, Integer selectedIndex) {
        this.presetView = presetView;
        if (selectedIndex != null) {
            presetIndex = selectedIndex;
        }
    }

    public void setRenderer(WheelRenderer renderer) {
        this.renderer = renderer;
        renderWheel();
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        renderWheel();
    }

    public void setColorEditTextColor(int color) {
        if (colorEdit != null) {
            colorEdit.setTextColor(color);
        }
    }
}
