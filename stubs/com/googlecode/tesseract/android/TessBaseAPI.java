// Replacement for tess-two's TessBaseAPI (its native library can't load on the JVM). The same
// engine does the work: Tesseract (Debian's libtesseract) through Tess4J. As in tess-two, init
// needs <datapath>/tessdata/<lang>.traineddata and throws IllegalArgumentException without it.
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;

import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.TesseractException;

import java.awt.image.BufferedImage;
import java.io.File;

public class TessBaseAPI {
    public static final int PSM_AUTO_OSD = 1;
    public static final int PSM_AUTO = 3;

    private Tesseract tesseract;
    private BufferedImage image;
    private boolean recycled;

    public boolean init(String datapath, String language) {
        if (datapath == null) {
            throw new IllegalArgumentException("Data path must not be null!");
        }
        File tessdata = new File(datapath, "tessdata");
        if (!tessdata.isDirectory()) {
            throw new IllegalArgumentException("Data path must contain subfolder tessdata!");
        }
        if (!new File(tessdata, language + ".traineddata").isFile()) {
            throw new IllegalArgumentException("Data file not found at " + tessdata + "/" + language + ".traineddata");
        }
        checkNotRecycled();
        tesseract = new Tesseract();
        tesseract.setDatapath(tessdata.getAbsolutePath());
        tesseract.setLanguage(language);
        return true;
    }

    public void setDebug(boolean enabled) {
        checkNotRecycled();
    }

    public void setPageSegMode(int mode) {
        checkNotRecycled();
        tesseract.setPageSegMode(mode);
    }

    public void setImage(Pix image) {
        checkNotRecycled();
        this.image = image.getImage();
    }

    public void setImage(Bitmap bmp) {
        checkNotRecycled();
        Pix pix = ReadFile.readBitmap(bmp);
        setImage(pix);
        pix.recycle();
    }

    /** The recognised text of the image set last, trimmed; null when none was set. */
    public String getUTF8Text() {
        checkNotRecycled();
        if (image == null) {
            return null;
        }
        try {
            String text = tesseract.doOCR(image);
            return text == null ? null : text.trim();
        } catch (TesseractException e) {
            throw new RuntimeException(e);
        }
    }

    public void end() {
        tesseract = null;
        image = null;
        recycled = true;
    }

    private void checkNotRecycled() {
        if (recycled) {
            throw new IllegalStateException();
        }
    }
}
