/*
 * Stand-in for a missing class of the image editor library bundled into the app (a fork of the
 * ImageEditor-Android library; only CustomPaintView is in the tree, the rest is not served).
 * Written from CustomPaintView, its only caller.
 * The editor screen hosting the paint layer: a white page in a zoomable frame with the paint layer
 * over it. It holds the members CustomPaintView reads: mainBitmap, mainImage, paintFragment and
 * zoomLayout.
 */
package com.xinlan.imageeditlibrary.editimage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.xinlan.imageeditlibrary.editimage.fragment.PaintFragment;
import com.xinlan.imageeditlibrary.editimage.view.CustomPaintView;
import com.xinlan.imageeditlibrary.editimage.view.ZoomLayout;
import com.xinlan.imageeditlibrary.editimage.view.imagezoom.ImageViewTouch;

public class EditImageActivity extends AppCompatActivity {
    public Bitmap mainBitmap;
    public ImageViewTouch mainImage;
    public ZoomLayout zoomLayout;
    public CustomPaintView paintView;
    public PaintFragment paintFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainBitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        mainBitmap.eraseColor(Color.WHITE);
        zoomLayout = new ZoomLayout(this);
        mainImage = new ImageViewTouch(this);
        mainImage.setImageBitmap(mainBitmap);
        zoomLayout.addView(mainImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        paintView = new CustomPaintView(this);
        zoomLayout.addView(paintView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(zoomLayout);
        paintFragment = new PaintFragment();
        paintView.enablePaintMode();
    }
}
