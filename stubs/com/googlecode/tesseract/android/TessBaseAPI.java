// Replacement for tess-two's TessBaseAPI (its native library can't load on the JVM). The same
// engine does the work: Tesseract (Debian's libtesseract) through Tess4J. As in tess-two, init
// needs <datapath>/tessdata/<lang>.traineddata and throws IllegalArgumentException without it.
package com.googlecode.tesseract.android;

import com.googlecode.leptonica.android.Pix;

import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.TesseractException;

import java.awt.image.BufferedImage;
import java.io.File;

public class TessBaseAPI {
    private Tesseract tesseract;
    private BufferedImage image;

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
        tesseract = new Tesseract();
        tesseract.setDatapath(tessdata.getAbsolutePath());
        tesseract.setLanguage(language);
        return true;
    }

    public void setDebug(boolean enabled) {
        // Tesseract's debug output is not kept here.
    }

    public void setPageSegMode(int mode) {
        tesseract.setPageSegMode(mode);
    }

    public void setImage(Pix image) {
        this.image = image.getImage();
    }

    /** The recognised text of the image set last, trimmed; null when none was set. */
    public String getUTF8Text() {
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
}
