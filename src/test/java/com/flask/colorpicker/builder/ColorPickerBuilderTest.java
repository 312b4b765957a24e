package com.flask.colorpicker.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.slider.TextSizeSlider;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerBuilderTest {

    private final int[] picked = {0};
    private final float[] width = {0};

    private AlertDialog showDialog() {
        return show(new ColorPickerBuilder(Robolectric.buildActivity(EditImageActivity.class).setup().get())
                .setInitialColor(Color.RED)
                .setPositiveButton(android.R.string.ok, new ColorPickerListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors, float lineWeight) {
                        picked[0] = selectedColor;
                        width[0] = lineWeight;
                    }
                }));
    }

    private static AlertDialog show(ColorPickerBuilder builder) {
        builder.textSize = 10;
        AlertDialog dialog = builder.create();
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void colourPickedOnTheWheelAndWidthOnTheSliderReachTheListener() {
        AlertDialog dialog = showDialog();
        View root = dialog.getWindow().getDecorView();
        ColorPickerView wheel = find(root, ColorPickerView.class);
        TextSizeSlider slider = find(root, TextSizeSlider.class);
        assertTrue(wheel.getWidth() > 0 && slider.getWidth() > 0);

        // the outer ring at 120 degrees is pure green (the initial red keeps lightness 1)
        float r = Math.min(wheel.getWidth(), wheel.getHeight()) / 2f * 0.85f;
        float x = wheel.getWidth() / 2f + (float) (r * Math.cos(Math.toRadians(120)));
        float y = wheel.getHeight() / 2f + (float) (r * Math.sin(Math.toRadians(120)));
        touch(wheel, x, y);
        touch(slider, slider.getWidth() / 2f, slider.getHeight() / 2f);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.GREEN, picked[0]);
        assertEquals(25.5f, width[0], 0.5f);
    }

    @Test
    public void aPlainListenerGoesOnThePositiveButton() {
        final boolean[] clicked = {false};
        AlertDialog dialog = show(new ColorPickerBuilder(Robolectric.buildActivity(EditImageActivity.class).setup().get())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clicked[0] = which == DialogInterface.BUTTON_POSITIVE;
                    }
                }));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clicked[0]);
    }

    private static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
