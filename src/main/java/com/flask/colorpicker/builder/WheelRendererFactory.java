package com.flask.colorpicker.builder;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.renderer.ClassicWheelRenderer;
import com.flask.colorpicker.renderer.ColorWheelRenderer;
import com.flask.colorpicker.renderer.SquareWheelRenderer;
import com.flask.colorpicker.renderer.WheelRenderer;

/**
 * Use this class to create a color wheel renderer for a wheel type.
 */
public final class WheelRendererFactory {

    /**
     * Creates wheel renderer based on {@param wheelType}.
     * @param wheelType Use {@link ColorPickerView.WheelType#FLOWER} or
     *                  {@link ColorPickerView.WheelType#CLASSIC} to select the
     *                  appropriate renderer according to wheelType.
     * @return wheel renderer
     */
    public static WheelRenderer createRenderer(int wheelType) {
        ColorWheelRenderer renderer;
        // Only FLOWER and CLASSIC are accepted. Any other value throws IllegalArgumentException,
        // so setWheelType fails before it changes the picker's renderer.
        switch (wheelType) {
        case ColorPickerView.WheelType.FLOWER:
            renderer = new SquareWheelRenderer();
            break;

        case ColorPickerView.WheelType.CLASSIC:
            renderer = new ClassicWheelRenderer();
            break;

        default:
            throw new IllegalArgumentException("wrong WHEEL_TYPE");
        }

        return renderer;
    }
}
