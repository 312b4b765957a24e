/*
 * Stand-in for a missing class of the colour picker library bundled into the app (a modified
 * QuadFlask colorpicker; its classes other than ColorPickerBuilder, LineView, WheelRendererFactory
 * and ColorPickerListener are not in the tree and not served). Written from those callers.
 * Base of the wheel renderers: lays the colour circles on rings around the centre (hue by angle,
 * saturation by ring) and draws them; subclasses give each ring's circle size.
 */
package com.flask.colorpicker.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public abstract class ColorWheelRenderer implements WheelRenderer {
    protected ColorWheelRenderOption option;
    protected final List<ColorCircle> colorCircleList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Radius of the circles on the given ring, 0 = centre, density - 1 = outer ring. */
    protected abstract float circleRadius(int ring, float ringStep);

    @Override
    public ColorWheelRenderOption getRenderOption() {
        if (option == null) {
            option = new ColorWheelRenderOption();
        }
        return option;
    }

    @Override
    public void initWith(ColorWheelRenderOption option) {
        this.option = option;
        colorCircleList.clear();
    }

    @Override
    public List<ColorCircle> getColorCircleList() {
        return colorCircleList;
    }

    @Override
    public void draw() {
        colorCircleList.clear();
        Canvas canvas = option.targetCanvas;
        int density = Math.max(2, option.density);
        float half = canvas.getWidth() / 2f;
        float halfH = canvas.getHeight() / 2f;
        float ringStep = option.maxRadius / (density - 1);
        paint.setAlpha(Math.round(option.alpha * 255));
        for (int ring = 0; ring < density; ring++) {
            float radius = ring * ringStep;
            // a multiple of 6 per ring, so the primary and secondary hues are on every ring
            int count = ring == 0 ? 1 : 6 * Math.max(1, Math.round((float) (2 * Math.PI * radius / (ringStep * 0.9f)) / 6));
            for (int i = 0; i < count; i++) {
                double angle = 2 * Math.PI * i / count;
                float x = half + (float) (radius * Math.cos(angle));
                float y = halfH + (float) (radius * Math.sin(angle));
                float[] hsv = {(float) Math.toDegrees(angle), ring / (float) (density - 1), option.lightness};
                ColorCircle circle = new ColorCircle(x, y, hsv);
                colorCircleList.add(circle);
                paint.setColor(Color.HSVToColor(Math.round(option.alpha * 255), hsv));
                canvas.drawCircle(x, y, circleRadius(ring, ringStep), paint);
            }
        }
    }
}
