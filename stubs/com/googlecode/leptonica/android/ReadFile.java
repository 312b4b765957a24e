// Replacement for tess-two's leptonica ReadFile: turns an Android Bitmap into a Pix.
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;

public class ReadFile {

    public static Pix readBitmap(Bitmap bmp) {
        if (bmp == null) {
            throw new IllegalArgumentException("Bitmap must be non-null");
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        return new Pix(image);
    }
}
