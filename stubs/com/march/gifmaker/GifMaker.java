/*
 * Stand-in for the GifMaker library (com.march.gifmaker.GifMaker), which is not served on Maven.
 * Written from the app's caller (ImageToGifActivity): frames in, an animated GIF file out, every frame
 * shown delayMs and looped forever. The work runs on the given executor; progress (frames still to
 * encode) and the result are posted to the main looper.
 */
package com.march.gifmaker;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.march.gifmaker.base.GifEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class GifMaker {

    public interface OnGifMakerListener {
        void onMakeGifSucceed(String outPath);

        /** Frames still to encode. */
        void onMakeGifProgress(int remaining);
    }

    private final int delayMs;
    private final ExecutorService executor;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GifMaker(int delayMs, ExecutorService executor) {
        this.delayMs = delayMs;
        this.executor = executor;
    }

    public void makeGifInThread(List<Bitmap> bitmaps, final String outPath, final OnGifMakerListener listener) {
        final List<Bitmap> frames = new ArrayList<>(bitmaps);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                GifEncoder encoder = new GifEncoder();
                encoder.start(bos);
                encoder.setRepeat(0);
                encoder.setDelay(delayMs);
                for (int i = 0; i < frames.size(); i++) {
                    encoder.addFrame(frames.get(i));
                    final int remaining = frames.size() - i - 1;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onMakeGifProgress(remaining);
                        }
                    });
                }
                encoder.finish();
                File file = new File(outPath);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(bos.toByteArray());
                } catch (IOException e) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMakeGifSucceed(outPath);
                    }
                });
            }
        });
    }
}
