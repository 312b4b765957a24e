/*
 * Serializable record of one image: its path, date and key, the section used for grouping, the
 * fields shown as headers under each sort type, and the selected and showDelete display flags. Two
 * items are equal when both path and uniqueKey match.
 */
package com.cyleto.maxtouch.gif.loader;

import java.io.Serializable;

public final class ImageItem2 implements Serializable {
    public String path;
    public String date;
    public int section;
    public String uniqueKey;
    public String type;
    public String firstLetter;
    public String folder;
    public boolean selected;
    public boolean showDelete;

    public ImageItem2() {
    }

    public ImageItem2(String path, String date, String uniqueKey) {
        this.path = path;
        this.date = date;
        this.uniqueKey = uniqueKey;
    }

    /**
     * Calls equals on this item's path and uniqueKey, so both must be non-null here or a
     * NullPointerException is thrown; the other item's fields may be null.
     */
    @Override public boolean equals(Object object) {
        if (object instanceof ImageItem2) {
            ImageItem2 image = (ImageItem2) object;
            if (path.equals(image.path)
                    && uniqueKey.equals(image.uniqueKey)) {
                return true;
            }
        }
        return false;
    }
}
