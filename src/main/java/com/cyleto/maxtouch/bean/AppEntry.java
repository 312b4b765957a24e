/*
 * Orders app entries so that pinned entries come first, then entries with an empty label, then the
 * rest by label text. Equality looks at the label alone.
 */
package com.cyleto.maxtouch.bean;

import android.text.TextUtils;

public final class AppEntry implements Comparable {
    public String label;
    public boolean pinned;

    /**
     * Returns 0 for a null argument and when both labels are empty. For two unpinned entries
     * "Mail" and "Clock" the result is positive, so "Clock" sorts first.
     */
    public final int compareTo(Object thatObj) {
        int result = 0;
        AppEntry that = (AppEntry) thatObj;
        if (that != null) {
            if (this.pinned != that.pinned) {
                result = this.pinned ? -1 : 1;
            } else if (TextUtils.isEmpty(this.label) != TextUtils.isEmpty(that.label)) {
                result = TextUtils.isEmpty(this.label) ? -1 : 1;
            } else if (!TextUtils.isEmpty(this.label) || !TextUtils.isEmpty(that.label)) {
                result = this.label.compareTo(that.label);
            }
        }
        return result;
    }

    public final boolean equals(Object o) {
        boolean equal = false;
        if (o instanceof AppEntry) {
            AppEntry that = (AppEntry) o;
            equal = TextUtils.equals(this.label, that.label);
        }
        return equal;
    }
}
