/*
 * Runnable that swaps the GIF from a GifFileLoadTask into the owner's hideView and starts it, with
 * no reset and no completion listener. It shows ic_logo when the stream is null or decoding
 * throws, and does nothing while showLine is set.
 */
package com.cyleto.maxtouch.view;

import com.cyleto.maxtouch.view.TouchFloatView.GifFileLoadTask;
import com.cyleto.maxtouch.utils.MiscUtils;
import com.zeroapp.maxtouch.R;

import java.io.BufferedInputStream;

final class GifStreamRunnable implements Runnable {
    final GifFileLoadTask task;
    final BufferedInputStream stream;

    GifStreamRunnable(GifFileLoadTask task, BufferedInputStream bitmap) {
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
                // Stopping the old drawable first keeps it from animating after it leaves the
                // view.
                if (task.owner.gifView != null) {
                    task.owner.gifView.stop();
                }
                // GifDrawable decodes from the stream; an IOException lands in the catch below.
                task.owner.gifView = new pl.droidsonroids.gif.GifDrawable(stream);
                task.owner.gifView.start();
                task.owner.hideView.setImageDrawable(task.owner.gifView);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                MiscUtils.closeQuietly(stream);
            }
        }
        task.owner.hideView.setImageResource(R.drawable.ic_logo);
    }
}
