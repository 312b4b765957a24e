/*
 * Captures the screen by mirroring the default display through a MediaProjection into a one-image
 * ImageReader, then turns one frame into a bitmap cropped to a selected rectangle. A broadcast
 * with action "StartCaptureBroadcastReceiver" supplies that rectangle and a type. Type 5 saves a
 * JPEG and opens CaptureResultActivity, -1 hands the work to CaptureProcessor, and any other value
 * runs a masked capture that is saved as, or merged into, a long-image PNG. Projection data must
 * be stored with setProjectionData before a capture, and each capture rebuilds the reader and
 * virtual display. Results go back to the UI through the "VIEW_TO_VISIBLE", "VIEW_TO_LEFT" and
 * "START_LONG_SCREEN" broadcasts, and a static instance lets callers reach the running service.
 */
package com.norlerex.bigbang.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.norlerex.bigbang.R;
import com.norlerex.bigbang.component.activity.screen.CaptureProcessor;
import com.norlerex.bigbang.component.activity.screen.CaptureResultActivity;
import com.norlerex.bigbang.util.DensityUtil;
import com.norlerex.bigbang.util.DialogUtil;
import com.norlerex.bigbang.util.LangPrefUtil;
import com.norlerex.bigbang.view.MarkSizeView;
import com.cyleto.maxtouch.utils.MiscUtils;
import com.xinlan.imageeditlibrary.BitmapMerger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FloatWindowsService extends Service {
    /**
     * Re-read from the default display's metrics in every prepareVirtualDisplay call, so the
     * onCreate values only size the first reader.
     */
    private int screenWidth,screenDensity;
    /**
     * Static so setScreenHeight can change it, but onCreate and every prepareVirtualDisplay call
     * overwrite it with DensityUtil.getScreenHeight.
     */
    private static int screenHeight;
    private StartCaptureBroadcastReceiver captureReceiver;

    /**
     * Set at the end of onCreate, and cleared in onDestroy and when prepareVirtualDisplay finds no
     * projection data.
     */
    private static FloatWindowsService instance;
    /**
     * Passed with result code -1 to MediaProjectionManager.getMediaProjection. It is static so it
     * outlives any one service instance, and while it is null no projection can be created.
     */
    private static Intent projectionData = null;
    /**
     * Never reassigned, only overwritten in place by each capture broadcast. The delayed capture
     * runnables read it later, so a newer broadcast changes the region they crop.
     */
    private Rect markRect=new Rect();

    private IntentFilter intentFilter;

    private MediaProjection mediaProjection;
    private ImageReader imageReader;
    private VirtualDisplay virtualDisplay;

    /**
     * 0 means a plain rectangular crop, and 1 to 4 pick the mask drawable used in
     * startCaptureWithShape.
     */
    private int cutShape=0;

    private Paint paint;

    /**
     * Message id for the 5-second capture timeout, which broadcastViewVisible cancels.
     */
    private final static int CAPTURE_TIME_OUT = 101;


    /**
     * Returns null until onCreate has finished and again after onDestroy.
     */
    public static FloatWindowsService getInstance() {
        if (instance != null) {
            return instance;
        }

        return null;
    }

    /**
     * Takes effect only until the next onCreate or prepareVirtualDisplay replaces it.
     */
    public static void setScreenHeight(int height) {
        screenHeight = height;
    }

    /**
     * Must be called before a capture broadcast, or prepareVirtualDisplay stops the service.
     */
    public static void setProjectionData(Intent data) {
        projectionData = data;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The reader has a capacity of one image, so acquireLatestImage can only ever hand back
        // the newest frame.
        screenWidth = DensityUtil.getScreenWidth(getApplicationContext());
        screenHeight = DensityUtil.getScreenHeight(getApplicationContext());
        screenDensity = DensityUtil.getScreenDensity(getApplicationContext());
        try {
            intentFilter = new IntentFilter();
            intentFilter.addAction("StartCaptureBroadcastReceiver");
            captureReceiver = new StartCaptureBroadcastReceiver();
            // From API 33 the receiver is registered as not exported, so broadcasts from other
            // apps do not reach it.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(captureReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(captureReceiver, intentFilter);
            }
            imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);
        } catch (Exception e) {
            // On failure the UI is restored and the service stops, but instance is still set below
            // because that line runs after the catch.
            handleCaptureFailure();
            stopSelf();
        }
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The virtual display renders into the reader's surface, so it is released before the
        // reader is closed.
        releaseVirtualDisplay();
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        // Drops pending capture runnables and timeouts so none of them run against a destroyed
        // service.
        handler.removeCallbacksAndMessages(null);
        instance = null;
        stopProjection();
        unregisterReceiver(captureReceiver);
    }

    /**
     * Created while the service is constructed, so it uses that thread's looper, and the capture
     * runnables run on it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case CAPTURE_TIME_OUT:
                    // On timeout the view is sent to the left and made visible, which also clears
                    // any further queued timeouts.
                    broadcastViewToLeft();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Waits 180 ms after building a fresh virtual display and reads one frame. If no frame has
     * arrived yet while the display exists, it calls itself again, which rebuilds the display and
     * tries once more.
     */
    public void startCapture() {
        cutShape=0;
        prepareVirtualDisplay();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (imageReader==null){
                        DialogUtil.show(R.string.screen_capture_fail,getApplicationContext());
                        broadcastViewVisible();
                        stopSelf();
                    }else {
                        Image image = imageReader.acquireLatestImage();
                        // Queued before the frame is checked. A successful capture clears it
                        // through openCaptureResult, broadcastViewToLeft and then
                        // broadcastViewVisible.
                        handler.sendEmptyMessageDelayed(CAPTURE_TIME_OUT, 5000L);
                        if (image == null) {
                            if (virtualDisplay != null) {
                                startCapture();
                            } else {
                                broadcastViewVisible();
                            }
                        } else {
                            // Rows in the plane may be padded. For example, width 1080,
                            // pixelStride 4 and rowStride 4352 give rowPadding 32, so the
                            // temporary bitmap is 1088 pixels wide and can take whole rows from
                            // the buffer.
                            int width = image.getWidth();
                            int height = image.getHeight();
                            final Image.Plane[] planes = image.getPlanes();
                            final ByteBuffer buffer = planes[0].getBuffer();
                            int pixelStride = planes[0].getPixelStride();

                            int rowStride = planes[0].getRowStride();
                            int rowPadding = rowStride - pixelStride * width;

                            // create bitmap
                            Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                            bitmap.copyPixelsFromBuffer(buffer);

                            // Trims the padding columns back off, giving a bitmap exactly width by
                            // height.
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);

                            image.close();
                            if (markRect != null) {
                                // Negative edges are clamped to 0, and the size uses abs of the
                                // differences. For example, left -20 and right 300 give a crop
                                // starting at x 0 that is 300 wide.
                                if (markRect.left < 0) {
                                    markRect.left = 0;
                                }
                                if (markRect.right < 0) {
                                    markRect.right = 0;
                                }
                                if (markRect.top < 0) {
                                    markRect.top = 0;
                                }
                                if (markRect.bottom < 0) {
                                    markRect.bottom = 0;
                                }
                                int croppedWidth = Math.abs(markRect.left - markRect.right);
                                int croppedHeight = Math.abs(markRect.top - markRect.bottom);
                                // A zero-width or zero-height selection opens nothing, so only the
                                // 5-second timeout restores the view.
                                if (croppedWidth > 0 && croppedHeight > 0) {
                                    // Throws if the rectangle extends past the frame, and the
                                    // outer catch then only makes the view visible.
                                    Bitmap cropped = Bitmap.createBitmap(bitmap, markRect.left, markRect.top, croppedWidth, croppedHeight);
                                    openCaptureResult(cropped);
                                }
                            } else {
                                openCaptureResult(bitmap);
                            }
                            bitmap.recycle();
                        }
                    }
                } catch (Exception e) {
                    broadcastViewVisible();
                }
            }
        }, 180L);
    }

    /**
     * Stores the shape for the mask step and waits 120 ms for the first frame. The loop body
     * either reschedules itself and returns, processes one frame and returns, or breaks to the
     * failure path.
     */
    public void startCaptureWithShape(final int shape) {
        cutShape=shape;
        prepareVirtualDisplay();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // keep polling until the virtual display delivers a frame
                while (imageReader != null) {
                    Image image = imageReader.acquireLatestImage();
                    // With no frame yet, the same runnable is polled again after 120 ms for as
                    // long as the display exists.
                    if (image == null) {
                        if (virtualDisplay == null) {
                            break;
                        }
                        handler.postDelayed(this, 120L);
                        return;
                    }
                    int width = image.getWidth();
                    int height = image.getHeight();
                    final Image.Plane[] planes = image.getPlanes();
                    final ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();

                    int rowStride = planes[0].getRowStride();
                    int rowPadding = rowStride - pixelStride * width;

                    // create bitmap
                    Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);

                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);

                    image.close();
                    if (markRect != null) {
                        if (markRect.left < 0) {
                            markRect.left = 0;
                        }
                        if (markRect.right < 0) {
                            markRect.right = 0;
                        }
                        if (markRect.top < 0) {
                            markRect.top = 0;
                        }
                        if (markRect.bottom < 0) {
                            markRect.bottom = 0;
                        }
                        int croppedWidth = Math.abs(markRect.left - markRect.right);
                        int croppedHeight = Math.abs(markRect.top - markRect.bottom);
                        if (croppedWidth > 0 && croppedHeight > 0) {
                            try {
                                Bitmap cropped = Bitmap.createBitmap(bitmap, markRect.left, markRect.top, croppedWidth, croppedHeight);
                                if (cutShape != 0) {
                                    // Builds a full-screen transparent mask, draws the chosen
                                    // shape stretched into markRect, then draws the screenshot
                                    // with SRC_IN. Only pixels under the opaque parts of the shape
                                    // keep their screenshot colour.
                                    Bitmap bitmap1 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(bitmap1);
                                    paint = new Paint();
                                    paint.setStyle(Paint.Style.FILL);
                                    RectF rectf = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                                    rectf.set(markRect);
                                    if (cutShape == 0) {
                                        Bitmap imageToCut = BitmapFactory.decodeResource(getResources(), R.drawable.black_square);
                                        canvas.drawBitmap(imageToCut, null, rectf, paint);
                                    } else if (cutShape == 1) {
                                        Bitmap imageToCut = BitmapFactory.decodeResource(getResources(), R.drawable.black_round);
                                        canvas.drawBitmap(imageToCut, null, rectf, paint);
                                    } else if (cutShape == 2) {
                                        Bitmap imageToCut = BitmapFactory.decodeResource(getResources(), R.drawable.black_triangle);
                                        canvas.drawBitmap(imageToCut, null, rectf, paint);
                                    } else if (cutShape == 3) {
                                        Bitmap imageToCut = BitmapFactory.decodeResource(getResources(), R.drawable.blick_pentagram);
                                        canvas.drawBitmap(imageToCut, null, rectf, paint);
                                    } else if (cutShape == 4) {
                                        Bitmap imageToCut = BitmapFactory.decodeResource(getResources(), R.drawable.heart_black);
                                        canvas.drawBitmap(imageToCut, null, rectf, paint);
                                    }
                                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                                    paint.setColor(Color.BLACK);

                                    canvas.drawBitmap(bitmap, 0, 0, paint);

                                    // Cuts the masked result to the same rectangle as the plain
                                    // crop, so both branches save bitmaps of equal size.
                                    bitmap1 = Bitmap.createBitmap(bitmap1, markRect.left, markRect.top, croppedWidth, croppedHeight);
                                    saveLongImage(bitmap1);
                                } else {
                                    saveLongImage(cropped);
                                }
                            }catch (Exception e){
                                // Any failure here, including a rectangle outside the frame, shows
                                // the failure dialog and restores the view.
                                DialogUtil.show(R.string.screen_capture_fail,getApplicationContext());
                                broadcastViewVisible();
                            }
                        }
                    } else {
                        saveLongImage(bitmap);
                    }
                    // The full frame is recycled after the cropped or masked copy has been handed
                    // to saveLongImage.
                    bitmap.recycle();
                    return;
                }
                // Reached when the reader is null or the virtual display is gone before a frame
                // arrived.
                DialogUtil.show(R.string.screen_capture_fail,getApplicationContext());
                broadcastViewVisible();
                stopSelf();
            }
        }, 120L);

    }

    /**
     * Saves JPEG data at quality 80 into the fixed file temp.png in the app's files directory,
     * replacing any earlier capture. The activity is then started with that path, the view is
     * moved left, and the projection is stopped so the next capture must create a new one.
     */
    private void openCaptureResult(Bitmap bitmap) {
        File cacheFile = new File(getApplication().getFilesDir(), "temp.png");
        String cacheFilePath = cacheFile.getAbsolutePath();
        FileOutputStream fos = null;
        try {
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
            fos = new FileOutputStream(cacheFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            // On a write error the stream is closed quietly and the failure path runs, so no
            // activity is started.
            MiscUtils.closeQuietly(fos);
            handleCaptureFailure();
            return;
        }
        Intent intent = new Intent(FloatWindowsService.this, CaptureResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("message", "\u4fdd\u5b58\u6210\u529f");
        intent.putExtra("temp_file", cacheFilePath);
        startActivity(intent);
        broadcastViewToLeft();
        stopProjection();
    }

    //长截屏Bitmap在这里
    private void saveLongImage(Bitmap bitmap) {
        // The file name ends with the int preference "LONG_SCREEN_IMAGE" (default 0), so every
        // capture taken while that value is unchanged targets the same file. The first capture
        // creates it, and later captures decode it and merge the new bitmap in with
        // BitmapMerger.merge.
        String filePath = "MaxTouch_LongImage_" + LangPrefUtil.getInt(getApplicationContext(), "LONG_SCREEN_IMAGE", 0);
        File cacheFile = new File(getApplicationContext().getFilesDir(), filePath);
        String cacheFilePath = cacheFile.getAbsolutePath();
        FileOutputStream fos = null;
        try {
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
                fos = new FileOutputStream(cacheFile);
                // PNG is lossless, so Bitmap.compress ignores the quality value of 10.
                bitmap.compress(Bitmap.CompressFormat.PNG, 10, fos);
                fos.flush();
                fos.close();
                broadcastStartLongScreen();
                bitmap.recycle();
            } else {
                Bitmap mergeBitmap = BitmapFactory.decodeFile(cacheFilePath);
                mergeBitmap = BitmapMerger.merge(mergeBitmap, bitmap);
                fos = new FileOutputStream(cacheFile);
                mergeBitmap.compress(Bitmap.CompressFormat.PNG, 10, fos);
                fos.flush();
                fos.close();
                // After each save or merge the long-screen flow is signalled, the view restored
                // and the projection stopped.
                broadcastStartLongScreen();
                mergeBitmap.recycle();
            }
        } catch (IOException e) {
            MiscUtils.closeQuietly(fos);
            DialogUtil.show(R.string.screen_capture_fail,getApplicationContext());
            broadcastViewVisible();
        }
    }

    /**
     * Creates the projection once and reuses it until stopProjection clears it. It always releases
     * any old virtual display and recreates the reader from freshly read metrics, so the frame
     * size follows the current display.
     */
    private void prepareVirtualDisplay() {
        if (mediaProjection == null) {
            if (projectionData == null) {
                // Execution continues after stopSelf, and the null projection is then caught by
                // the failure check below.
                stopSelf();
                instance = null;
            } else {
                mediaProjection = ((MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE)).getMediaProjection(-1, projectionData);
            }
        }

        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        screenDensity = metrics.densityDpi;
        screenWidth = metrics.widthPixels;
        // Height comes from DensityUtil rather than from metrics.heightPixels, and it sizes both
        // the reader and the virtual display.
        screenHeight = DensityUtil.getScreenHeight(getApplicationContext());

        if (imageReader != null) {
            imageReader.close();
        }
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);
        if (mediaProjection == null || imageReader == null) {
            stopSelf();
            DialogUtil.show(R.string.screen_capture_fail,getApplicationContext());
            broadcastViewVisible();
        } else {
            // AUTO_MIRROR makes the virtual display show the default display's content, which is
            // rendered into the reader's surface.
            virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror",
                    screenWidth, screenHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    imageReader.getSurface(), null, null);
        }
    }

    /**
     * Announces that a long-image part was saved, then restores the view and releases the
     * projection.
     */
    private void broadcastStartLongScreen() {
        Intent intent = new Intent();
        intent.setAction("START_LONG_SCREEN");
        getApplicationContext().sendBroadcast(intent);
        broadcastViewVisible();
        stopProjection();
    }

    /**
     * Moves the view left and restores it, shows the failure message, and releases the projection.
     */
    private void handleCaptureFailure() {
        broadcastViewToLeft();
        DialogUtil.show(R.string.screen_capture_fail,getApplicationContext());
        stopProjection();
    }

    private void broadcastViewVisible() {
        Intent intent = new Intent();
        intent.setAction("VIEW_TO_VISIBLE");
        getApplicationContext().sendBroadcast(intent);
        // Every path that ends here also cancels the pending CAPTURE_TIME_OUT.
        handler.removeMessages(CAPTURE_TIME_OUT);
    }

    private void broadcastViewToLeft() {
        Intent intent = new Intent();
        intent.setAction("VIEW_TO_LEFT");
        getApplicationContext().sendBroadcast(intent);
        // VIEW_TO_LEFT is always followed by VIEW_TO_VISIBLE, which also clears the timeout.
        broadcastViewVisible();
    }

    private void stopProjection() {
        // The virtual display is released before the projection stops. Nulling the projection
        // makes the next prepareVirtualDisplay create a new one from projectionData.
        if (mediaProjection != null) {
            releaseVirtualDisplay();
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    /**
     * Safe to call repeatedly, because the field is nulled after release.
     */
    private void releaseVirtualDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }

    public class StartCaptureBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("StartCaptureBroadcastReceiver")) {
                // Missing edges default to 0, and a missing type defaults to 5, the plain capture.
                int top = intent.getIntExtra("top", 0);
                int left = intent.getIntExtra("left", 0);
                int right = intent.getIntExtra("right", 0);
                int bottom = intent.getIntExtra("bottom", 0);
                // Type 5 runs startCapture, -1 delegates to CaptureProcessor, and every other
                // value is passed on as the mask shape for startCaptureWithShape.
                int type=intent.getIntExtra("type",5);
                Rect currentMarkRect = new Rect(left, top, right, bottom);
                markRect.set(currentMarkRect);
                if (type==5){
                    startCapture();
                }else if(type==-1){
                    Rect mMarkedArea = intent.getParcelableExtra("markedArea");
                    MarkSizeView.GraphicPath mGraphicPath = intent.getParcelableExtra("mGraphicPath");
                    int shapeType = intent.getIntExtra("cutStatus",0);
                    cutShape=shapeType;
                    // Receives the stored projection data with result code -1 and the marked area,
                    // path and shape from the intent. Any Throwable it raises on start is printed
                    // and dropped.
                    CaptureProcessor processor=new CaptureProcessor(context,projectionData,-1,mMarkedArea,mGraphicPath,shapeType);
                    try {
                        processor.start();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }else{
                    startCaptureWithShape(type);
                }

            }
        }
    }
}
