/*
 * Runnable that plays one GIF of a frame group, chosen by task.frameIndex, in the owner's hideView
 * and chains the next step when its first loop ends. Indices 1 and 3 then load image 2 of the
 * selected ThemeStyle as frame 2, and index 0 calls applySideLayout with panelHeight. A null
 * stream or a decode error shows ic_logo instead.
 */
package com.cyleto.maxtouch.view;

import com.cyleto.maxtouch.bean.ThemeStyle;
import com.cyleto.maxtouch.view.TouchFloatView.GroupFrameLoadTask;
import com.cyleto.maxtouch.utils.MiscUtils;
import com.zeroapp.maxtouch.R;

import java.io.BufferedInputStream;

final class GifPlayRunnable implements Runnable {
    final GroupFrameLoadTask task;
    final BufferedInputStream stream;

    GifPlayRunnable(GroupFrameLoadTask task, BufferedInputStream bitmap) {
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
                    task.owner.gifView.stop();
                }
                task.owner.gifView = new pl.droidsonroids.gif.GifDrawable(stream);
                task.owner.gifView.start();
                // Only frame 2 skips the reset to the first frame.
                if (task.frameIndex != 2) {
                    task.owner.gifView.reset();
                }
                task.owner.gifView.addAnimationListener(new pl.droidsonroids.gif.AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int loopNm) {
                        // loopNm is 0 for the first finished loop, so each step fires once per
                        // load and needs images to hold at least three entries. Example: frame 1
                        // ends loop 0, image 2 loads as frame 2, and frame 2's loops trigger
                        // nothing further.
                        if (loopNm == 0) {
                            if (task.frameIndex == 3 || task.frameIndex == 1) {
                                ThemeStyle themeStyle = task.owner.getApplication().selectedItem;
                                task.owner.loadGroupFrame(themeStyle.images.get(2), 2);
                            } else if (task.frameIndex == 0) {
                                task.owner.applySideLayout(task.owner.getApplication().panelHeight);
                            }
                        }
                    }
                });
                task.owner.hideView.setImageDrawable(task.owner.gifView);
                return;
            } catch (Exception e) {
                // On a decode failure the stream is closed and the method falls through to the
                // logo.
                e.printStackTrace();
                MiscUtils.closeQuietly(stream);
            }
        }
        task.owner.hideView.setImageResource(R.drawable.ic_logo);
    }
}
