/*
 * Stand-in for a missing class of the image editor library bundled into the app (a fork of the
 * ImageEditor-Android library; only CustomPaintView is in the tree, the rest is not served).
 * Written from CustomPaintView, its only caller.
 * The paint panel of EditImageActivity: its undo button is enabled while the paint layer has items.
 */
package com.xinlan.imageeditlibrary.editimage.fragment;

import android.view.View;

import com.xinlan.imageeditlibrary.editimage.view.CustomPaintView;

public class PaintFragment {
    private final CustomPaintView paintView;
    private final View undoButton;

    public PaintFragment(CustomPaintView paintView, View undoButton) {
        this.paintView = paintView;
        this.undoButton = undoButton;
        updateUndoState();
    }

    public void updateUndoState() {
        undoButton.setEnabled(paintView.hasItems());
    }
}
