/*
 * Stand-in for a missing class of the image editor library bundled into the app (a fork of the
 * ImageEditor-Android library; only CustomPaintView is in the tree, the rest is not served).
 * Written from CustomPaintView, its only caller.
 * The paint panel of EditImageActivity. The editor's panel is not rebuilt, so it has no undo button
 * whose state this would update.
 */
package com.xinlan.imageeditlibrary.editimage.fragment;

public class PaintFragment {

    public void updateUndoState() {
    }
}
