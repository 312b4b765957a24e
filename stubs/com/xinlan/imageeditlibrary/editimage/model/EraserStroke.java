/*
 * Stand-in for a missing class of the image editor library bundled into the app (a fork of the
 * ImageEditor-Android library; only CustomPaintView is in the tree, the rest is not served).
 * Written from CustomPaintView, its only caller.
 * One eraser stroke of a DrawItem, in the item's own (untransformed) coordinates.
 */
package com.xinlan.imageeditlibrary.editimage.model;

import android.graphics.Paint;
import android.graphics.Path;

public class EraserStroke {
    public Paint paint;
    public Path path;
}
