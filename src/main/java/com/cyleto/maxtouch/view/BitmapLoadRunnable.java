package com.cyleto.maxtouch.view;

import android.graphics.Bitmap;

import com.zeroapp.maxtouch.R;

/**
 * Shows a decoded bitmap in hideView, or ic_logo when bitmap is null.
 */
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
            // When hideView.a is set, the current image is left unchanged.
            if (task.owner.hideView.a) {
                return;
            }
            task.owner.hideView.a(false);
            // Any GIF still playing must be stopped before the static bitmap replaces it.
            if (task.owner.gifView != null) {
                task.owner.gifView.stop();
                // Release the previous GIF's playback state, native handle and frame buffer
                pl.droidsonroids.gif.c_2 gifDrawable = task.owner.gifView;
                gifDrawable.b = false;
                gifDrawable.i.removeMessages(-1);
                gifDrawable.f_3.a();
                gifDrawable.e_3.recycle();
            }
            task.owner.hideView.setImageBitmap(bitmap);
            return;
        }
        task.owner.hideView.setImageResource(R.drawable.ic_logo);
    }
}
