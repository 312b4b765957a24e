/*
 * Two bitmap handles for a trim range: index 0 uses the left drawable and index 1 the right.
 * createHandles builds them, and setBitmap caches each bitmap's size; package code sets the scale
 * and position fields.
 */
package com.cyleto.maxtouch.screenrecorder.mp4togif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zeroapp.maxtouch.R;

import java.util.List;
import java.util.Vector;

public final class TrimHandle {
    Bitmap bitmap;

    int index;
    float scale;
    float positionX = 0F;
    float positionY = 0F;
    int width;
    private int height;

    TrimHandle() {
    }

    public static List<TrimHandle> createHandles(Resources res){
        List<TrimHandle> handles = new Vector<>();

        for (int i = 0; i < 2; i++) {
            TrimHandle h = new TrimHandle();
            h.index = i;
            if (i == 0) {
                h.setBitmap(BitmapFactory.decodeResource(res, R.drawable.vedio_left));
            } else {
                h.setBitmap(BitmapFactory.decodeResource(res, R.drawable.vedio_right));
            }
            handles.add(h);
        }
        return handles;
    }

    /**
     * Expects a non-null bitmap, since it reads its size at once.
     */
    private void setBitmap(Bitmap bmp) {
        bitmap = bmp;
        width = bmp.getWidth();
        height = bmp.getHeight();
    }
}
