/*
 * Runnable that plays a GIF stream from a StaticFileLoadTask in the owner's hideView from its
 * first frame, and calls owner.showItem with the application's selectedItem after each completed
 * loop. A null stream or a decode error shows ic_logo instead, and a set showLine leaves hideView
 * untouched.
 */
package com.cyleto.maxtouch.view;

import com.cyleto.maxtouch.view.TouchFloatView.StaticFileLoadTask;
import com.cyleto.maxtouch.utils.MiscUtils;
import com.zeroapp.maxtouch.R;

import java.io.BufferedInputStream;

final class GifLoadRunnable implements Runnable {
    final StaticFileLoadTask task;
    final BufferedInputStream stream;

    GifLoadRunnable(StaticFileLoadTask task, BufferedInputStream bitmap) {
        this.task = task;
        stream = bitmap;
    }

    @Override
    public void run() {
        if (stream != null) {
            if (task.owner.hideView.showLine) {
                return;
            }

            try {
                task.owner.hideView.setShowLine(false);
                if (task.owner.gifView != null) {
                    // The old drawable is stopped before it is replaced, so it does not keep
                    // animating.
                    task.owner.gifView.stop();
                }
                task.owner.gifView = new pl.droidsonroids.gif.GifDrawable(stream);
                task.owner.gifView.start();
                task.owner.gifView.reset();
                task.owner.gifView.addAnimationListener(new pl.droidsonroids.gif.AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int loopNm) {
                            // Runs for every finished loop, whatever loopNm is.
                            task.owner.showItem(task.owner.getApplication().selectedItem, 1);
                    }
                });
                task.owner.hideView.setImageDrawable(task.owner.gifView);
                return;
            } catch (Exception e) {
                // The stream is closed and the method falls through to the logo.
                e.printStackTrace();
                MiscUtils.closeQuietly(stream);
            }
        }
        task.owner.hideView.setImageResource(R.drawable.ic_logo);
    }
}
