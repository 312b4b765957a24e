/*
 * Holds the paints, source bitmap, text blocks, canvas and listener for drawing translated text.
 * It does no drawing itself: the activity's Callback fills blocks and canvas and draws with these
 * paints.
 */
package com.cyleto.maxtouch.translate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

public final class TextOverlayRenderer {
    Bitmap sourceBitmap;
    OnImageReadyListener listener;
    Paint textPaint;
    Paint strokePaint;
    Paint maskPaint;
    Canvas canvas;
    private Context context;
    List<TextBlock> blocks;

    interface OnImageReadyListener {
        void onImageReady(Bitmap bitmap);
    }

    public TextOverlayRenderer(Context context) {
        this.context = context;
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeWidth(5f);
        // White text at a fixed 30 px size, independent of screen density.
        textPaint.setTextSize(30);
        strokePaint = new Paint();
        maskPaint = new Paint();
        // Half-transparent black laid over the whole image before the text is drawn.
        maskPaint.setColor(Color.parseColor("#80000000"));
    }
}
