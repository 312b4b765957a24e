/*
 * Draws a button that fills from the left with a light blue rounded bar, behind its text, as
 * progress is set. setPorgrass turns a fraction from 0 to 1 into a pixel width and redraws the
 * view. The public alpha field starts at 0, so the bar stays invisible until a caller raises it.
 */
package com.cyleto.maxtouch.shop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.norlerex.bigbang.util.DensityUtils;
import com.zeroapp.maxtouch.R;

public class DownButton extends AppCompatButton {
    Paint paint = new Paint();
    int[] gradientColors = new int[]{Color.WHITE, getResources().getColor(R.color.sign_blue)};
    private float startOffset = 0;
    public float progressWidth = 0;
    private float strokeWidth = DensityUtils.dpToPx(2, getContext());
    private float cornerSize = DensityUtils.dpToPx(10, getContext());

    public int alpha = 0;

    public DownButton(Context context) {
        super(context);
        init();
    }

    public DownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        // Field initializers run before the constructor body, so these assignments replace those
        // values, with cornerSize becoming 15dp.
        gradientColors = new int[]{Color.WHITE, getResources().getColor(R.color.sign_blue)};
        strokeWidth = DensityUtils.dpToPx(2, getContext());
        cornerSize = DensityUtils.dpToPx(15, getContext());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        getWidth();
        float height = getHeight();


        paint.setColor(Color.parseColor("#cee8ff"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAlpha(alpha);

        canvas.drawRoundRect(new RectF(0 + DensityUtils.dpToPx(2, getContext()), 0 + DensityUtils.dpToPx(2, getContext()), progressWidth, height), DensityUtils.dpToPx(3, getContext()), DensityUtils.dpToPx(3, getContext()), paint);
        // The bar is drawn first so that the text drawn by super.onDraw lands on top of it.
        super.onDraw(canvas);
    }

    public void setPorgrass(float progress) {
        // Example: if 4dp is 8 px, a width of 200 px and progress 0.5 give (200 − 8) × 0.5 = 96,
        // so the bar runs from the 2dp inset to 96 px.
        progressWidth = (getWidth() - DensityUtils.dpToPx(4, getContext())) * progress;
        invalidate();
    }

}
