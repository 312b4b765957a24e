/*
 * Assembles an AlertDialog around a ColorPickerView. The constructor creates the dialog builder
 * and a vertical container holding the picker, and sets that container as the dialog view. Public
 * flags and setters record options, and some setters are forwarded straight to the picker. create
 * then reads the presets, adds the optional lightness, alpha and text-size sliders, the
 * hex/line/size row and preview swatches to the container, hands each view to the picker so it can
 * update them, and builds the dialog. Options read by create must be set before calling it, and
 * each call appends a new set of views to the same container.
 */
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flask.colorpicker.ColorHexFormatter;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.LineView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.R;
import com.flask.colorpicker.renderer.WheelRenderer;
import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.LightnessSlider;
import com.flask.colorpicker.slider.TextSizeSlider;

public final class ColorPickerBuilder {

    /**
     * Read only in create: when true, a lightness slider is added below the wheel and linked to
     * the picker.
     */
    public boolean showLightness = false;

    /**
     * When true, create adds an alpha slider and lets the color text hold two more characters.
     */
    public boolean showAlpha = false;

    /**
     * On by default; create then adds the 1 and 50 labels and a text-size slider linked to the
     * picker.
     */
    public boolean showTextSizeSlider = true;

    /**
     * Controls only whether the row of hex text, line sample and size label is added; those views
     * are built and handed to the picker either way.
     */
    public boolean showColorEdit = false;

    /**
     * Gates the preview swatch strip in create; previewLimit caps how many leading presets get a
     * swatch.
     */
    private boolean showColorPreview = false;
    private int previewLimit = 1;

    /**
     * Pixel padding for the container's left, right and bottom edges, set in the constructor from
     * a dimension resource.
     */
    private int padding = 0;

    /**
     * Sets the starting stroke of the line sample and the text-size slider, and appears as a whole
     * number in the size label; for example, 20f gives a 20-pixel line and the label "20".
     */
    public float textSize = 0f;

    /**
     * Five slots; setInitialColor fills slot 0, and the leading run of non-null entries decides
     * which color create selects.
     */
    private Integer[] presetColors = new Integer[]{null, null, null,
            null, null};


    /**
     * Vertical holder for the picker and every optional view; it becomes the dialog's content in
     * the constructor.
     */
    private LinearLayout container;

   public AlertDialog.Builder dialogBuilder;

    ColorPickerView colorPicker;
    /**
     * Assigned only in create; the ColorPickerListener button reads its width when clicked, after
     * create has built the dialog.
     */
    LineView lineView;
    private LightnessSlider lightnessSlider;
    private AlphaSlider alphaSlider;
    private TextSizeSlider textSizeSlider;
    private EditText colorEdit;
    private LinearLayout colorPreview;



    public ColorPickerBuilder(Context context) {
        this(context, 0);
    }

    /**
     * Theme 0 comes from the public constructor. Both paddings are read from dimension resources
     * before the container is configured.
     */
    private ColorPickerBuilder(Context context, int theme) {
        padding = toPixels(context, R.dimen.default_slider_margin);
        int paddingTop = toPixels(context, R.dimen.default_slider_margin_btw_title);
        dialogBuilder = new AlertDialog.Builder(context, theme);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setPadding(padding, paddingTop, padding, padding);

        // Height 0 with weight 1 makes the wheel take whatever vertical space is left after the
        // sliders and rows that create adds later.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1;

        colorPicker = new ColorPickerView(context);
        container.addView(colorPicker, layoutParams);
        // sets the container as the dialog's custom view
        dialogBuilder.setView(container);
    }

    /**
     * Static entry point for a chosen dialog theme; the single-argument constructor uses theme 0.
     */
    public static ColorPickerBuilder newBuilder(Context context,int theme){
        return new ColorPickerBuilder(context,theme);
    }

    /**
     * Walks the entries until the first null and returns (i + 1) / 2 for the last non-null index
     * i, truncated by integer division. For example, {c, null, ...} gives 1/2 = 0, two leading
     * colors give 1, and all five give 5/2 = 2. The result serves both as the picker's preset
     * index and as the count handed to the preview.
     */
    private static Integer getPresetCount(Integer[] presets) {
        Integer count = 0;
        for (int i = 0; i < presets.length; i++) {
            if (presets[i] == null) break;
            count = (i + 1) / 2;
        }
        return count;
    }

    /**
     * The argument is a dimension resource id; getDimension already returns pixels, and adding 0.5
     * before the int cast rounds to the nearest value, so 12.6 becomes 13 and 12.4 becomes 12.
     */
    private static int toPixels(Context context, int dp) {
        float scale = context.getResources().getDimension(dp);
        return (int) (scale + 0.5f);
    }

    /**
     * Returns the preset at the index from getPresetCount, or white when that slot is empty; with
     * only an initial color set, the index is 0 and that color is returned.
     */
    private static int getPresetColor(Integer[] presets) {
        Integer presetCount = getPresetCount(presets);
        if (presetCount == null || presets[presetCount] == null) {
            return Color.WHITE;
        } else {
            return presets[presetCount];
        }
    }

    /**
     * Build an {@link AlertDialog} using this {@link ColorPickerBuilder}.
     *
     * @return {@link AlertDialog} that displays a color picker wheel, lightness slider, alpha
     *         slider, color edit text field, etc. depending on the {@link ColorPickerBuilder}
     *         setup.
     */
    public final AlertDialog create() {

        // Reuses the dialog builder's themed context for every view created below.
        final Context context = dialogBuilder.getContext();
        final ColorPickerView colorPicker = this.colorPicker;
        // The picker shares this array; its index is the getPresetCount value, and an empty slot
        // there falls back to white before the wheel color is set.
        colorPicker.presetColors = presetColors;
        colorPicker.presetIndex = getPresetCount(presetColors);
        Integer presetCount = colorPicker.presetColors[colorPicker.presetIndex];
        if (presetCount == null) {
            presetCount = Color.WHITE;
        }
        colorPicker.setColor(presetCount, true);

        // Slider height comes from the shared slider dimension, and its starting color is the
        // preset color, matching the wheel.
        if (showLightness) {
            LinearLayout.LayoutParams sliderParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, toPixels(context, R.dimen.default_slider_height));
            lightnessSlider = new LightnessSlider(context);
            lightnessSlider.setLayoutParams(sliderParam);
            container.addView(lightnessSlider);

            colorPicker.setLightnessSlider(lightnessSlider);
            lightnessSlider.setColor(getPresetColor(presetColors));

        }

        // Same wiring as the lightness slider, but for alpha.
        if (showAlpha) {
            LinearLayout.LayoutParams sliderParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, toPixels(context, R.dimen.default_slider_height));
            alphaSlider = new AlphaSlider(context);
            alphaSlider.setLayoutParams(sliderParam);
            container.addView(alphaSlider);

            colorPicker.setAlphaSlider(alphaSlider);
            alphaSlider.setColor(getPresetColor(presetColors));
        }

        // Four parameter sets for the row: the edit field and size label wrap their content, the
        // row spans the container width, and the line sample gets slider height with its width
        // decided by its anchors.
        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams lineLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toPixels(context, R.dimen.default_slider_height));


        RelativeLayout relativeLayout = new RelativeLayout(context);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.setGravity(Gravity.CENTER_VERTICAL);

        // Fixed ids that exist only so the RIGHT_OF and LEFT_OF rules below can refer to sibling
        // views inside this RelativeLayout.
        int colorEditTextId = 89541;
        int lineId = 89542;
        int textSizeId = 89543;

        //颜色文本
        colorEdit = (EditText) View.inflate(context, R.layout.picker_edit, null);
        // This filter array is replaced by the later setFilters call, which adds a length limit.
        colorEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        colorEdit.setSingleLine();
        colorEdit.setVisibility(View.GONE);

        // Allows two more characters when showAlpha is true; the same flag is passed to the
        // formatter that fills the text below.
        int maxLength = (showAlpha) ? 9 : 7;

        colorEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(maxLength)});
        // With focus and enabled both off and no background, the field acts as a read-only label
        // for the current hex value.
        colorEdit.setFocusable(false);
        colorEdit.setEnabled(false);
        colorEdit.setBackground(null);
        colorEdit.setTextSize(12f);
        colorEdit.setId(colorEditTextId);
        editParams.addRule(RelativeLayout.CENTER_VERTICAL);
        editParams.setMargins(10,0,0,0);
        relativeLayout.addView(colorEdit,editParams);

        // The line sample starts in the preset color; its stroke is set from textSize below.
        lineView = new LineView(context, getPresetColor(presetColors));
        lineLayout.setMargins(0,0,0,0);
        lineLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        lineView.setLayoutParams(lineLayout);
        lineView.setId(lineId);

        TextView textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(12f);
        textView.setId(textSizeId);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textParams.setMargins(20,0,20,0);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayout.addView(textView,textParams);

        // With MATCH_PARENT width, these rules stretch the line between the hex text on the left
        // and the size label on the right.
        lineLayout.addRule(RelativeLayout.RIGHT_OF,colorEditTextId);
        lineLayout.addRule(RelativeLayout.LEFT_OF,textSizeId);
        relativeLayout.addView(lineView,lineLayout);

        lineView.setColor(getPresetColor(presetColors));
        // LineView.setWidth multiplies by 50, so dividing here makes the stroke equal textSize:
        // 20f becomes 0.4 and then a 20-pixel stroke.
        lineView.setWidth(textSize/50);

        colorEdit.setGravity(Gravity.CENTER_VERTICAL);
        colorEdit.setText(ColorHexFormatter.format(getPresetColor(presetColors), showAlpha));

        textView.setGravity(Gravity.CENTER_VERTICAL);
        // The cast drops the fraction, so 12.7f shows as "12".
        textView.setText("" + (int)textSize);

        // The picker receives these three views even when the row is not added to the container,
        // so it holds them regardless of showColorEdit.
        colorPicker.setColorEdit(colorEdit);
        colorPicker.setLineView(lineView);
        colorPicker.setTextSizeView(textView);


        // Adds the row with full-width params, after any sliders and before the text-size section.
        if (showColorEdit) {
            container.addView(relativeLayout, layoutParams);
        }


        // The labels "1" and "50" are plain text at the slider's two ends; they do not set the
        // slider's range.
        if (showTextSizeSlider){
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams textParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams textParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout layout = new RelativeLayout(context);
            layout.setLayoutParams(layoutParams1);

            TextView minText = new TextView(context);
            TextView maxText = new TextView(context);
            minText.setLayoutParams(textParams1);
            textParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            maxText.setLayoutParams(textParams2);

            layout.addView(minText,textParams1);
            layout.addView(maxText,textParams2);

            minText.setTextSize(10f);
            minText.setTextColor(Color.parseColor("#999999"));
            maxText.setTextSize(10f);
            maxText.setTextColor(Color.parseColor("#999999"));
            minText.setText("1");
            maxText.setText("50");

            // The margins are set before the layout joins the container, so they take effect in
            // that addView.
            layoutParams1.setMargins(20,16,20,0);

            container.addView(layout, layoutParams1);


            LinearLayout.LayoutParams sliderParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, toPixels(context, R.dimen.default_slider_height));
            textSizeSlider = new TextSizeSlider(context);
            textSizeSlider.setLayoutParams(sliderParam);
            container.addView(textSizeSlider);
            // A fixed color for the size slider, independent of the picked color.
            textSizeSlider.setColor(Color.parseColor("#0288fa"));

            colorPicker.setTextSizeSlider(textSizeSlider);
            // Unlike the line sample, the slider receives textSize unscaled.
            textSizeSlider.setWidth(textSize);

        }

        if (showColorPreview) {
            colorPreview = (LinearLayout) View.inflate(context, R.layout.color_preview, null);
            colorPreview.setVisibility(View.GONE);
            container.addView(colorPreview);

            if (presetColors.length == 0) {
                ImageView imagePreview = (ImageView) View.inflate(context, R.layout.color_selector, null);
                imagePreview.setImageDrawable(new ColorDrawable(Color.WHITE));
            } else {
                // Adds one swatch per preset, in order, stopping at the first null or at
                // previewLimit; with the default limit of 1 and only an initial color, one swatch
                // shows that color.
                for (int i = 0; i < presetColors.length && i < previewLimit; i++) {
                    if (presetColors[i] == null) {
                        break;
                    }
                    LinearLayout colorSelector = (LinearLayout) View.inflate(context, R.layout.color_selector, null);
                    ImageView imagePreview = (ImageView) colorSelector.findViewById(R.id.image_preview);
                    imagePreview.setImageDrawable(new ColorDrawable(presetColors[i]));
                    colorPreview.addView(colorSelector);
                }
            }
            // The strip stays GONE while the swatches are added and becomes visible once it is
            // filled.
            colorPreview.setVisibility(View.VISIBLE);

            // The picker gets the strip and the same getPresetCount value it uses as its preset
            // index.
            colorPicker.setPresetView(colorPreview, getPresetCount(presetColors));
        }

        // The container was attached as the dialog view in the constructor, so the built dialog
        // shows everything added above.
        return this.dialogBuilder.create();
    }

    /**
     * Setup a initial color to the {@link AlertDialog}.
     *
     * @param initialColor initial color to be selected.
     * @return {@link ColorPickerBuilder} object that was
     *         setup with an initial color.
     */
    public ColorPickerBuilder setInitialColor(int initialColor) {
        // Slot 0 is the one create selects when no other presets are set, because getPresetCount
        // then returns 0.
        this.presetColors[0] = initialColor;
        return this;
    }



    /**
     * Setup a button of the {@link AlertDialog}
     *
     * @param textId
     *            Resource id for the text to be displayed.
     * @param onClickListener
     *            Action to be executed upon click.
     * @return {@link ColorPickerBuilder} object.
     */
    public ColorPickerBuilder setPositiveButton(int textId, final DialogInterface.OnClickListener onClickListener) {
        // A plain pass-through; the listener receives only the dialog and the button id.
        this.dialogBuilder.setPositiveButton(textId, onClickListener);
        return this;
    }

    /**
     * Setup a button of the {@link AlertDialog} that reports the picked colors
     * and line width.
     *
     * @param textId
     *            Resource id for the text to be displayed.
     * @param onClickListener
     *            Action to be executed upon click, {@link ColorPickerListener#onClick(DialogInterface, int, Integer[], float)}
     * @return {@link ColorPickerBuilder} object.
     */
    public ColorPickerBuilder setPositiveButton(int textId, final ColorPickerListener onClickListener) {
        this.dialogBuilder.setPositiveButton(textId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Values are read when the button is pressed: the picker's selected color and full
                // color list, and the line sample's current stroke width.
                onClickListener.onClick(dialog, colorPicker.getSelectedColor(), colorPicker.getAllColors(),lineView.getLineWidth());
            }
        });
        return this;
    }

    /**
     * Adds a listener that takes place when any color change event occurs on
     * the {@link ColorPickerView}.
     *
     * @param onColorChangedListener listener to add
     * @return {@link ColorPickerBuilder} object.
     */
    public ColorPickerBuilder addColorChangeListener(OnColorChangedListener onColorChangedListener) {
        // Adds directly to the picker's listener list, so it works before or after create, since
        // the same picker instance is used throughout.
        this.colorPicker.colorChangeListeners.add(onColorChangedListener);
        return this;
    }


    /**
     * Setup the title for the {@link AlertDialog}
     *
     * @param title
     *            To be used as the title of the {@link AlertDialog}
     * @return {@link ColorPickerBuilder} object.
     */
    public ColorPickerBuilder setTitle(String title) {
        this.dialogBuilder.setTitle(title);
        return this;
    }


    /**
     * Setup the color wheel type.
     *
     * @param value ColorPickerView.WheelType.CLASSIC
     *              or ColorPickerView.WheelType.FLOWER.
     * @return {@link ColorPickerBuilder} object.
     */
    public ColorPickerBuilder setWheelType(int value) {
        // WheelRendererFactory throws IllegalArgumentException for any value other than FLOWER or
        // CLASSIC, so an unknown type fails here, before the dialog is built.
        WheelRenderer renderer = WheelRendererFactory.createRenderer(value);
        colorPicker.setRenderer(renderer);
        return this;
    }

    /**
     * Setup the color wheel density.
     *
     * @param density density of the color wheel.
     * @return {@link ColorPickerBuilder} object.
     */
    public ColorPickerBuilder setDensity(int density) {
        // Forwarded to the picker at once, so it can be called before or after create.
        colorPicker.setDensity(density);
        return this;
    }



    /**
     * Setup the text color of the color edit field.
     *
     * @param value text color.
     * @return {@link ColorPickerBuilder} object.
     */
    public ColorPickerBuilder setColorEditTextColor(int value) {
        // Forwarded to the picker at once rather than stored in the builder.
        colorPicker.setColorEditTextColor(value);
        return this;
    }


}
