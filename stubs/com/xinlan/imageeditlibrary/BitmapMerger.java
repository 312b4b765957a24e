/*
 * Replacement for the image-edit library's bitmap merger (not served), written from its caller
 * (FloatWindowsService's long screenshot): stitches the second bitmap under the first.
 */
package com.xinlan.imageeditlibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public final class BitmapMerger {

    public static Bitmap merge(Bitmap top, Bitmap bottom) {
        Bitmap merged = Bitmap.createBitmap(Math.max(top.getWidth(), bottom.getWidth()),
                top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(bottom, 0, top.getHeight(), null);
        return merged;
    }
}
