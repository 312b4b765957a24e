// Replacement for tess-two's leptonica Pix (its native library can't load on the JVM): an image
// held as Java pixels for the TessBaseAPI replacement, which hands it to Tesseract through Tess4J.
package com.googlecode.leptonica.android;

import java.awt.image.BufferedImage;

public class Pix {
    BufferedImage image;
    boolean recycled;

    Pix(BufferedImage image) {
        this.image = image;
    }

    /** The pixels; throws once recycled. */
    public BufferedImage getImage() {
        if (recycled) {
            throw new IllegalStateException("Pix has been recycled");
        }
        return image;
    }

    public void recycle() {
        image = null;
        recycled = true;
    }
}
