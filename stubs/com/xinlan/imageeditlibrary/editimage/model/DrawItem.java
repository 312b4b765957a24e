/*
 * Stand-in for a missing class of the image editor library bundled into the app (a fork of the
 * ImageEditor-Android library; only CustomPaintView is in the tree, the rest is not served).
 * Written from CustomPaintView, its only caller.
 * One item of the paint layer: a free path (type 2), a sticker bitmap (type 3) or a shape bounded
 * by its rect (0 rectangle, 1 oval, other values a line across it), with its move/scale/rotate
 * transform, its eraser strokes, and when selected a help box with delete and rotate buttons.
 */
package com.xinlan.imageeditlibrary.editimage.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.xinlan.imageeditlibrary.editimage.view.CustomPaintView;

import java.util.ArrayList;
import java.util.List;

public class DrawItem {
    private static final int HELP_PADDING = 20;

    public static Bitmap buttonBitmap;

    public Bitmap bitmap;
    public Rect srcRect;
    public RectF dstRect = new RectF();
    public Matrix matrix;
    public Matrix transformMatrix = new Matrix();
    public float initWidth;
    public float initHeight;
    public float x;
    public float y;
    public float rotateAngle;
    public float deltaAngle;
    public boolean selected;
    public boolean movable = true;
    public RectF helpBox = new RectF();
    public RectF deleteRect = new RectF();
    public RectF rotateRect = new RectF();
    public RectF rotateDetectRect = new RectF();
    public RectF deleteDetectRect = new RectF();
    public Rect buttonSrcRect;
    public int type;
    public Path path;
    public Paint paint;
    public Paint eraserPaint;
    public List<EraserStroke> eraserStrokes = new ArrayList<>();

    private final RectF shapeRect = new RectF();
    private final Paint helpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawItem(Context context) {
        if (buttonBitmap == null) {
            buttonBitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(Color.parseColor("#0288fa"));
            new Canvas(buttonBitmap).drawCircle(30, 30, 28, p);
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        eraserPaint.setAlpha(0);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        helpPaint.setColor(Color.WHITE);
        helpPaint.setStyle(Paint.Style.STROKE);
        helpPaint.setStrokeWidth(3);
        helpPaint.setPathEffect(new DashPathEffect(new float[]{10, 6}, 0));
    }

    /** The help box is the item's rect grown by a margin. */
    public void updateHelpBox() {
        helpBox.set(dstRect.left - HELP_PADDING, dstRect.top - HELP_PADDING,
                dstRect.right + HELP_PADDING, dstRect.bottom + HELP_PADDING);
    }

    /** Sets the rect of a drawn item while it is being drawn; it is the item's untransformed rect. */
    public void setRect(RectF rect, CustomPaintView view) {
        dstRect = rect;
        shapeRect.set(rect);
        initWidth = Math.max(1, rect.width());
        initHeight = Math.max(1, rect.height());
        updateHelpBox();
        deleteRect.set(helpBox.left - 30, helpBox.top - 30, helpBox.left + 30, helpBox.top + 30);
        rotateRect.set(helpBox.right - 30, helpBox.bottom - 30, helpBox.right + 30, helpBox.bottom + 30);
        rotateDetectRect.set(rotateRect);
        deleteDetectRect.set(deleteRect);
    }

    public void draw(Canvas canvas) {
        int save = canvas.saveLayer(null, null);
        canvas.concat(transformMatrix);
        if (type == 3) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, matrix != null ? matrix : new Matrix(), null);
            }
        } else if (type == 2) {
            if (path != null) {
                canvas.drawPath(path, paint);
            }
        } else if (type == 0) {
            canvas.drawRect(shapeRect, paint);
        } else if (type == 1) {
            canvas.drawOval(shapeRect, paint);
        } else {
            canvas.drawLine(shapeRect.left, shapeRect.top, shapeRect.right, shapeRect.bottom, paint);
        }
        for (EraserStroke stroke : eraserStrokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        canvas.restoreToCount(save);

        if (selected) {
            canvas.save();
            canvas.rotate(rotateAngle, helpBox.centerX(), helpBox.centerY());
            canvas.drawRect(helpBox, helpPaint);
            canvas.restore();
            Rect src = buttonSrcRect != null ? buttonSrcRect : new Rect(0, 0, buttonBitmap.getWidth(), buttonBitmap.getHeight());
            canvas.drawBitmap(buttonBitmap, src, deleteDetectRect, null);
            canvas.drawBitmap(buttonBitmap, src, rotateDetectRect, null);
        }
    }
}
