// Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable), whose native decoder can't
// load on the JVM. It really decodes the GIF with Glide 3's GifDecoder and animates it on the
// looper of the thread that created it, frame by frame with the GIF's own delays.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.gifdecoder.GifDecoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GifDrawable extends Drawable implements Animatable {
    private final GifDecoder decoder;
    private final Handler handler;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final List<AnimationListener> listeners = new CopyOnWriteArrayList<>();
    private Bitmap frame;
    private boolean running;
    private int loopNumber;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            boolean lastFrame = decoder.getCurrentFrameIndex() == decoder.getFrameCount() - 1;
            showNextFrame();
            if (lastFrame) {
                for (AnimationListener listener : listeners) {
                    listener.onAnimationCompleted(loopNumber);
                }
                loopNumber++;
            }
            if (running) {
                handler.postDelayed(this, frameDelay());
            }
        }
    };

    public GifDrawable(String filePath) throws IOException {
        this(new ByteArrayInputStream(Files.readAllBytes(Paths.get(filePath))));
    }

    public GifDrawable(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = stream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        decoder = new GifDecoder(new GifDecoder.BitmapProvider() {
            @Override
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return Bitmap.createBitmap(width, height, config);
            }

            @Override
            public void release(Bitmap bitmap) {
            }
        });
        if (decoder.read(out.toByteArray()) != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
            throw new IOException("not a GIF");
        }
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        showNextFrame();
    }

    private void showNextFrame() {
        decoder.advance();
        Bitmap next = decoder.getNextFrame();
        if (next != null) {
            frame = next.copy(Bitmap.Config.ARGB_8888, false);
        }
        invalidateSelf();
    }

    private long frameDelay() {
        return Math.max(20, decoder.getNextDelay());
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            handler.postDelayed(nextFrame, frameDelay());
        }
    }

    @Override
    public void stop() {
        running = false;
        handler.removeCallbacks(nextFrame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Goes back to the first frame and loop 0. */
    public void reset() {
        handler.removeCallbacks(nextFrame);
        decoder.resetFrameIndex();
        loopNumber = 0;
        showNextFrame();
        if (running) {
            handler.postDelayed(nextFrame, frameDelay());
        }
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    /** Stops the animation and frees the decoder and the frame. */
    public void recycle() {
        stop();
        decoder.clear();
        if (frame != null) {
            frame.recycle();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (frame != null && !frame.isRecycled()) {
            canvas.drawBitmap(frame, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return decoder.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return decoder.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
