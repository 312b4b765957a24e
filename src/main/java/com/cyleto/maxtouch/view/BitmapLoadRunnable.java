/*
 * Runnable that puts a bitmap from a BitmapLoadTask onto the owner's hideView, first stopping and
 * recycling any GIF drawable, or shows the ic_logo drawable when the bitmap is null.
 */
package com.cyleto.maxtouch.view;

import android.graphics.Bitmap;

import com.cyleto.maxtouch.view.TouchFloatView.BitmapLoadTask;
import com.zeroapp.maxtouch.R;

final class BitmapLoadRunnable implements Runnable {
    final BitmapLoadTask task;
    final Bitmap bitmap;

    BitmapLoadRunnable(BitmapLoadTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (bitmap != null) {
            // While showLine is set, hideView is left untouched, so the line display is not
            // replaced by the image.
            if (task.owner.hideView.showLine) {
                return;
            }
            task.owner.hideView.setShowLine(false);
            if (task.owner.gifView != null) {
                task.owner.gifView.stop();
                // Release the previous GIF's playback state, native handle and frame buffer
                task.owner.gifView.recycle();
            }
            task.owner.hideView.setImageBitmap(bitmap);
            return;
        }
        task.owner.hideView.setImageResource(R.drawable.ic_logo);
    }
}
