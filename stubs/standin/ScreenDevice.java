/*
 * Stand-in for the device's screen capture parts, which Robolectric lacks: the consent answer of
 * the system's screen-capture dialog (a MediaProjection token), the frames a projection's virtual
 * display shows (drawn from the app's current windows: each window's area on screen in its own
 * colour over a grey background) and the screen recorder's output (those frames, taken ten times a
 * second while recording and not paused, written as a standin.VideoFile). The tests bind it to
 * Robolectric's MediaProjection, ImageReader and MediaRecorder.
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public final class ScreenDevice {
    private static final int FRAME_MS = 100;
    private static final Handler main = new Handler(Looper.getMainLooper());

    private static int width = 1080;
    private static int height = 1920;

    // recorder
    private static String outputPath;
    private static boolean paused;
    private static List<Bitmap> recorded;

    /** The consent dialog's answer: RESULT_OK data carrying a projection token. */
    public static Intent consent() {
        final List<IMediaProjectionCallback> callbacks = new ArrayList<>();
        final Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        String name = method.getName();
                        if (name.equals("asBinder")) {
                            return token;
                        }
                        if ((name.equals("start") || name.equals("registerCallback")) && args != null) {
                            callbacks.add((IMediaProjectionCallback) args[0]);
                        } else if (name.equals("stop")) {
                            for (IMediaProjectionCallback callback : callbacks) {
                                callback.onStop();
                            }
                        } else if (name.equals("applyVirtualDisplayFlags")) {
                            return args[0];
                        }
                        Class<?> type = method.getReturnType();
                        if (type == boolean.class) {
                            return true;
                        } else if (type == int.class) {
                            return 0;
                        } else if (type == long.class) {
                            return 0L;
                        }
                        return null;
                    }
                });
        token.attachInterface(projection, "android.media.projection.IMediaProjection");
        Intent data = new Intent();
        android.os.Bundle extras = new android.os.Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        data.putExtras(extras);
        return data;
    }

    public static int resultCode() {
        return Activity.RESULT_OK;
    }

    /** A virtual display was made on the surface: it shows the current screen once. */
    public static void displayCreated(final Surface surface, int w, int h) {
        width = w;
        height = h;
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    android.graphics.Canvas canvas = surface.lockCanvas(null);
                    surface.unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    // a recorder's surface takes no canvas; the recorder takes its own frames
                }
            }
        });
    }

    /** The screen as it is now, scaled to the last virtual display's width. */
    public static Bitmap frame() {
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, Color.GRAY);
        float scale = width / (float) Resources.getSystem().getDisplayMetrics().widthPixels;
        for (View view : windows()) {
            if (!view.isShown() && view.getVisibility() != View.VISIBLE) {
                continue;
            }
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            Rect r = new Rect(Math.round(at[0] * scale), Math.round(at[1] * scale),
                    Math.round((at[0] + view.getWidth()) * scale), Math.round((at[1] + view.getHeight()) * scale));
            if (!r.intersect(0, 0, width, height)) {
                continue;
            }
            int color = 0xFF000000 | (view.getClass().getName().hashCode() & 0xFFFFFF);
            for (int y = r.top; y < r.bottom; y++) {
                java.util.Arrays.fill(pixels, y * width + r.left, y * width + r.right, color);
            }
        }
        // a mark in each corner region, so cut-outs of different places differ
        for (int y = 0; y < height; y += 40) {
            for (int x = 0; x < width; x += 40) {
                pixels[y * width + x] = Color.rgb(x * 255 / width, y * 255 / height, 128);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        try {
            Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(WindowManagerGlobal.getInstance()));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (recorded == null) {
                return;
            }
            if (!paused) {
                recorded.add(frame());
            }
            main.postDelayed(this, FRAME_MS);
        }
    };

    public static void recorderStart(String path, int w, int h) {
        outputPath = path;
        width = w;
        height = h;
        paused = false;
        recorded = new ArrayList<>();
        main.post(tick);
    }

    public static void recorderPause() {
        paused = true;
    }

    public static void recorderResume() {
        paused = false;
    }

    /** Writes what was recorded; fails like a device recorder when no frame came in. */
    public static void recorderStop() {
        main.removeCallbacks(tick);
        List<Bitmap> frames = recorded;
        recorded = null;
        if (frames == null || frames.isEmpty()) {
            throw new IllegalStateException("stop failed: no frames");
        }
        try {
            new VideoFile(width, height, FRAME_MS, frames).write(new File(outputPath));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
