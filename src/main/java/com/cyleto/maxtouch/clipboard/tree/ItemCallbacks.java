/*
 * Holds the copy callback, which gets a clip's text and whether it is an image.
 */
package com.cyleto.maxtouch.clipboard.tree;

public final class ItemCallbacks {

    public interface OnCopyListener {
        void onCopy(String copythis, boolean isImage);
    }
}
