package com.norlerex.bigbang.component.activity.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.norlerex.bigbang.util.DensityUtil;
import com.norlerex.bigbang.util.DialogUtil;
import com.norlerex.bigbang.view.MarkSizeView;
import com.zeroapp.maxtouch.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Takes one screen frame through MediaProjection, cuts the marked rectangle (masked by the shape
 * of cutStatus: 0 free, 1 square, 2 round, 3 pentagram, 4 heart), free path or, with neither, the
 * whole screen, saves it as filesDir/temp.png and opens CaptureResultActivity.
 */
public class CaptureProcessor {
    private static final int MAX_TRIES = 30;

    private final Context context;
    private final Intent projectionData;
    private final int resultCode;
    private final Rect rect;
    private final MarkSizeView.GraphicPath path;
    private final int cutStatus;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaProjection mediaProjection;
    private ImageReader imageReader;
    private VirtualDisplay virtualDisplay;
    private int tries;

    public CaptureProcessor(Context context, Intent projectionData, int resultCode, Rect rect,
                            MarkSizeView.GraphicPath path, int cutStatus) {
        this.context = context;
        this.projectionData = projectionData;
        this.resultCode = resultCode;
        this.rect = rect;
        this.path = path;
        this.cutStatus = cutStatus;
    }

    public void start() {
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = manager.getMediaProjection(resultCode, projectionData);
        if (mediaProjection == null) {
            fail();
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        int width = DensityUtil.getScreenWidth(context);
        int height = DensityUtil.getScreenHeight(context);
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        virtualDisplay = mediaProjection.createVirtualDisplay("screen-capture", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
        handler.postDelayed(poll, 100);
    }

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (imageReader == null) {
                return;
            }
            Image image = imageReader.acquireLatestImage();
            if (image == null) {
                if (++tries < MAX_TRIES) {
                    handler.postDelayed(this, 100);
                } else {
                    fail();
                }
                return;
            }
            Bitmap screen = toBitmap(image);
            image.close();
            release();
            Bitmap result = cut(screen);
            if (result == null) {
                fail();
                return;
            }
            File file = new File(context.getFilesDir(), "temp.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                result.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                fail();
                return;
            }
            Intent intent = new Intent(context, CaptureResultActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("temp_file", file.getAbsolutePath());
            context.startActivity(intent);
            finish();
        }
    };

    private static Bitmap toBitmap(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int pixelStride = plane.getPixelStride();
        int rowPadding = plane.getRowStride() - pixelStride * width;
        Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height);
    }

    /** The marked part of the frame, transparent outside the shape or path. */
    Bitmap cut(Bitmap screen) {
        Rect bounds;
        Path mask = null;
        if (path != null) {
            bounds = path.getBounds();
            mask = path.toPath();
        } else if (rect != null) {
            bounds = new Rect(rect);
            if (cutStatus >= 2) {
                mask = MarkSizeView.shapePath(cutStatus, new RectF(rect));
            }
        } else {
            return screen;
        }
        Rect clipped = new Rect(bounds);
        if (!clipped.intersect(0, 0, screen.getWidth(), screen.getHeight()) || clipped.isEmpty()) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.translate(-bounds.left, -bounds.top);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (mask != null) {
            canvas.drawPath(mask, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(screen, clipped, clipped, paint);
        return out;
    }

    private void fail() {
        release();
        DialogUtil.show(R.string.screen_capture_fail, context);
        finish();
    }

    private void finish() {
        Intent intent = new Intent();
        intent.setAction("VIEW_TO_VISIBLE");
        context.sendBroadcast(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public void release() {
        handler.removeCallbacks(poll);
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }
}
