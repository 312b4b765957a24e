/*
 * Stand-in for a missing class of the image editor library bundled into the app (a fork of the
 * ImageEditor-Android library; only CustomPaintView is in the tree, the rest is not served).
 * Written from CustomPaintView, its only caller.
 * Rect helpers: scale a rect about its centre; move a rect so that its centre turns about a point.
 */
package com.xinlan.imageeditlibrary.editimage.utils;

import android.graphics.RectF;

public final class RectUtil {

    private RectUtil() {
    }

    public static void scaleRect(RectF rect, float scale) {
        float w = rect.width();
        float h = rect.height();
        float dw = (scale * w - w) / 2;
        float dh = (scale * h - h) / 2;
        rect.left -= dw;
        rect.top -= dh;
        rect.right += dw;
        rect.bottom += dh;
    }

    /** Turns the rect's centre by degrees about (cx, cy); the rect keeps its size. */
    public static void rotateRect(RectF rect, float cx, float cy, float degrees) {
        double rad = Math.toRadians(degrees);
        float x = rect.centerX() - cx;
        float y = rect.centerY() - cy;
        float nx = (float) (x * Math.cos(rad) - y * Math.sin(rad)) + cx;
        float ny = (float) (x * Math.sin(rad) + y * Math.cos(rad)) + cy;
        rect.offset(nx - rect.centerX(), ny - rect.centerY());
    }
}
