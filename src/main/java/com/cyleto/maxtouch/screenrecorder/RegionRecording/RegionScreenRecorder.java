/*
 * Records a user-chosen screen region through a bound RecordService and then crops the recording,
 * converts it or shows the result. init binds the service and registers two receivers. The start
 * broadcast carries the crop rectangle and flags; startRecording uses them to toggle the service,
 * schedule a five-minute auto-stop and arm shake-to-stop on the accelerometer. The
 * finished-recording broadcast builds a timestamped output path and then does one of three things:
 * crops and converts to GIF through ConvertCallback, opens the GIF screen, or opens the result
 * screen. Two release broadcasts stop the projection, and the fuller one also tears the singleton
 * down. The order of calls matters: init, then the service connection, then any start broadcast,
 * because recordService and metrics are only set when the service connects.
 */
package com.cyleto.maxtouch.screenrecorder.RegionRecording;

import videoedit.CropTask;
import videoedit.GifConverter;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.cyleto.maxtouch.ArcherTouchApplication;
import com.cyleto.maxtouch.screenrecorder.RecordService;
import com.cyleto.maxtouch.screenrecorder.RecorderResultActivity;
import com.cyleto.maxtouch.screenrecorder.mp4togif.Mp4ToGifActivity;
import com.cyleto.maxtouch.utils.AppUtils;
import com.cyleto.maxtouch.utils.PermissionChecker;
import com.cyleto.maxtouch.utils.SettingsStore;
import com.cyleto.maxtouch.utils.DisplayUtils;
import com.zeroapp.maxtouch.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The same object serves as the accelerometer listener for shake detection and as the floating
 * window's callback; init assigns it to progressWindow.callback.
 */
public final class RegionScreenRecorder implements SensorEventListener, FloatingProgressWindow.RecorderCallback {
    private static final int EVENT_START_RECORDING = 100;
    /**
     * Posted by the shake thread 500 ms after a strong reading.
     */
    private static final int EVENT_STOP_RECORDING_BY_SHAKE = 3;
    /**
     * Posted with a 300000 ms delay when recording starts, so an unstopped recording ends after
     * five minutes unless this message is removed first.
     */
    private static final int EVENT_FINALLY_STOP_RECORDING = 104;

    /**
     * Cleared only by release_all_source, after which getInstance builds a fresh recorder that
     * needs init again.
     */
    private static RegionScreenRecorder instance = null;

    Context context;
    private DisplayMetrics metrics;
    private int pendingCount = 3;

    private StartRecordingReceiver startReceiver;
    public Intent projectionIntent;
    private MediaProjectionManager mediaProjectionManager;
    private MediaProjection mediaProjection;

    /**
     * Kept with projectionIntent so startProjection can request a new projection from the same
     * permission result.
     */
    private int projectionResultCode;

    RecordingListener listener = null;

    public RecordService recordService;
    /**
     * Set true whenever a projection is handed to the service. Cleared as soon as any of
     * stopReceiver's three actions arrives.
     */
    public boolean connected = false;

    private RegionScreenRecorder(Context context) {
        this.context = context;
    }

    /**
     * The context passed on the first call is kept for the life of the instance; contexts passed
     * in later calls are ignored.
     */
    public static RegionScreenRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new RegionScreenRecorder(context);
        }
        return instance;
    }

    /**
     * Reads mediaProjectionManager (set by init), the stored result (from setProjectionResult) and
     * recordService (set on connection), so all three must already exist.
     */
    public final void startProjection() {
        mediaProjection = mediaProjectionManager.getMediaProjection(projectionResultCode,
                projectionIntent);
        recordService.mediaProjection = this.mediaProjection;
        connected = true;
    }

    /**
     * Creates a projection at once and also keeps the result, so that onServiceConnected and
     * startProjection can pass a projection to the service.
     */
    public final void setProjectionResult(int resultCode, Intent data) {
        mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
        projectionResultCode = resultCode;
        projectionIntent = data;
    }

    /**
     * State of the last recording: the crop rectangle comes from startRecording and the output
     * path from stopReceiver. ConvertCallback and the result intents read both later.
     */
    Intent activityIntent;
    String outputPath;
    int cropX, cropY, cropW, cropH;

    FloatingProgressWindow progressWindow;
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates this object. Messages
     * reach it from the shake thread and from the delayed auto-stop.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_STOP_RECORDING_BY_SHAKE:
                    // Reset first so that a later shake can fire again, even if the stop
                    // conditions below are not met.
                    shakeTriggered = false;
                    // A shake stops recording only when the stop setting is 0 and the service is
                    // actually recording.
                    if (SettingsStore.getStopValue(context) == 0 && recordService != null && recordService.recording) {
                        context.sendBroadcast(new Intent("cyleto.maxtouch.screenrecorder.action.STOP"));
                        context.sendBroadcast(new Intent("com.cyleto.maxtouch.stop.record"));

                    }
                    break;
                case EVENT_FINALLY_STOP_RECORDING:
                    // The timed auto-stop ignores the stop setting and sends only the first of the
                    // two stop actions.
                    if (recordService != null && recordService.recording) {
                        context.sendBroadcast(new Intent("cyleto.maxtouch.screenrecorder.action.STOP"));

                    }
                    break;
            }
        }
    };

    /**
     * Must run before any start broadcast arrives, because the binding it starts is what fills
     * recordService and metrics.
     */
    public final void init() {
        mediaProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        progressWindow = FloatingProgressWindow.getInstance(context);
        progressWindow.callback = this;

        serviceIntent = new Intent(context, RecordService.class);
        // BIND_AUTO_CREATE creates the service if needed. The binder arrives later, in
        // serviceConnection.onServiceConnected.
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        IntentFilter stopFilter = new IntentFilter();
        stopFilter.addAction("com.cyleto.maxtouch.release_source");
        stopFilter.addAction("com.cyleto.maxtouch.release_all_source");
        stopFilter.addAction("cyleto.maxtouch.screenrecorder.action.START_INTENTs");
        // One receiver handles the finished-recording action and both release actions; it tells
        // them apart by action string.
        registerAppReceiver(stopReceiver, stopFilter);

        startReceiver = new StartRecordingReceiver();
        IntentFilter startFilter = new IntentFilter("com.cyleto.maxtouch.startrecording");
        registerAppReceiver(startReceiver, startFilter);

    }

    /**
     * From Android 13 (TIRAMISU), registers with RECEIVER_NOT_EXPORTED so only this app's own
     * broadcasts reach the receiver. That constant does not exist on older versions, so they use
     * the two-argument call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    SensorManager sensorManager;
    Sensor accelerometer;
    long startTime;
    boolean gifState;          //for gif
    Intent serviceIntent;
    /**
     * vertical and isRecord are copied from the last start broadcast. isRecord starts as true and
     * is reset to true by release_all_source.
     */
    boolean vertical = true;
    boolean isRecord = true;

    /**
     * Unpacks the crop rectangle, window size and flags from the start broadcast. Missing ints
     * default to 0, missing vertical and isRecord default to true, and missing gif_state and mute
     * default to false.
     */
    final class StartRecordingReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.cyleto.maxtouch.startrecording":
                    int x = intent.getIntExtra("crop_x", 0);
                    int y = intent.getIntExtra("crop_y", 0);
                    int width = intent.getIntExtra("crop_w", 0);
                    int height = intent.getIntExtra("crop_h", 0);
                    int windowWidth = intent.getIntExtra("windowWidth", 0);
                    int windowHeight = intent.getIntExtra("windowHeight", 0);
                    boolean isGif = intent.getBooleanExtra("gif_state", false);
                    boolean isVertical = intent.getBooleanExtra("vertical", true);
                    boolean isMute = intent.getBooleanExtra("mute", false);
                    // This local shadows the field of the same name; startRecording copies it into
                    // the field.
                    boolean isRecord = intent.getBooleanExtra("isRecord", true);
                    startRecording(x, y, width, height, windowWidth, windowHeight, isGif, isVertical, isMute, isRecord);
                    break;
            }
        }
    }

    /**
     * Per-axis acceleration limit in m/s². Gravity alone puts about 9.8 on one axis, so exceeding
     * 17 needs a sharp jolt.
     */
    private static final float WARING_LENGTH = 17.0F;

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // Each axis is tested on its own: a reading of (3, 18, 9) triggers because |18| > 17.
            // The shakeTriggered flag keeps a burst of strong readings from starting more than one
            // thread until the handler clears it.
            if ((Math.abs(x) > WARING_LENGTH || Math.abs(y) > WARING_LENGTH || Math.abs
                    (z) > WARING_LENGTH) && !shakeTriggered) {
                shakeTriggered = true;
                // Waits 500 ms on a separate thread and then posts. The null check covers
                // release_all_source having cleared the handler in the meantime.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(500);
                            if (handler != null)
                                handler.sendEmptyMessage(EVENT_STOP_RECORDING_BY_SHAKE);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }

                }.start();

            }
        }
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // startRecording reads metrics.densityDpi, and metrics is only assigned here.
            metrics = new DisplayMetrics();
            ArcherTouchApplication application = (ArcherTouchApplication) context.getApplicationContext();
            Display display = application.windowManager.getDefaultDisplay();
            display.getMetrics(metrics);
            RecordService.RecordBinder binder = (RecordService.RecordBinder) iBinder;
            // Every later start, stop and release goes through this bound service instance.
            recordService = binder.service;


            recordService.useAltAction = true;

            // Hands over whatever projection setProjectionResult created so far; the field is null
            // until that method runs.
            recordService.mediaProjection = mediaProjection;
            connected = true;
            recordService.stopRequested = true;

            screenWidth = DisplayUtils.getScreenWidth(context);
            screenHeight = DisplayUtils.getScreenHeight(context);


            // The height passed is DisplayUtils' screen height plus metrics.heightPixels: if both
            // report 2340, the service gets 4680. startRecording replaces this config with the
            // window size from the start broadcast.
            recordService.setScreenConfig(metrics.widthPixels, DisplayUtils.getScreenHeight(
                    (ArcherTouchApplication) FacebookSdk.getApplicationContext()) + metrics.heightPixels, metrics.densityDpi);
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
        }
    };
    private boolean shakeTriggered = false;

    BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            connected = false;
            // This action means the recording is finished. The pending five-minute auto-stop is
            // removed so it cannot fire afterwards.
            if ("cyleto.maxtouch.screenrecorder.action.START_INTENTs".equals(intent.getAction())) {
                if (null != handler) {
                    handler.removeMessages(EVENT_FINALLY_STOP_RECORDING);
                }
                if (null != recordService) {
                    Toast.makeText(RegionScreenRecorder.this.context, "Recorder stopped!", Toast
                            .LENGTH_SHORT).show();
                    progressWindow.dismiss();
                    // The full, uncropped recording written by the service. outputPath, built
                    // below, names the cropped or converted target and is used only in record
                    // mode.
                    final String file = recordService.outputPath;
                    // Produces names of the form year-month-day-hour-minute-second followed by
                    // .mp4.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                    String outputDir = null;
                    StringBuilder sb = new StringBuilder();
                    // A directory is chosen only when external storage is mounted: the saved
                    // setting, or else regionRecorder/ under the app directory. If that folder is
                    // missing and cannot be created, the directory is dropped.
                    if (Environment.getExternalStorageState().equals(Environment
                            .MEDIA_MOUNTED)) {
                        outputDir = SettingsStore.getRecorderPath(RegionScreenRecorder.this.context);
                        if (TextUtils.isEmpty(outputDir)) {
                            outputDir = AppUtils.appDir + File.separator + "regionRecorder/";
                        }
                        File outputFolder = new File(outputDir);
                        if (!outputFolder.exists() && !outputFolder.mkdirs()) {
                            outputDir = null;
                        }

                    }
                    // Without a directory, record mode stops the sensor and gives up. Non-record
                    // mode carries on, because its result uses the service's file rather than
                    // outputPath.
                    if (outputDir == null && isRecord) {
                        unregisterSensor();
                        return;
                    }
                    outputPath = sb.append(outputDir).append(dateFormat.format(new Date())).append(".mp4").toString();

                    // In record mode, GIF handling crops and converts while a spinner window is
                    // shown. In non-record mode it opens the GIF screen directly on the service's
                    // file.
                    if (gifState) {
                        if (isRecord){
                            // show the floating progress dialog while cropping
                            FloatingProgressWindow window = progressWindow;
                            window.progressView = LayoutInflater.from(window.context).inflate(R.layout.progressdialog, null);
                            window.layoutParams = new WindowManager.LayoutParams();
                            window.layoutParams.flags = 67175688;
                            window.layoutParams.gravity = Gravity.CENTER;
                            // The dialog is the screen width minus 48 dp, so when centred it
                            // leaves 24 dp on each side.
                            window.layoutParams.width = DisplayUtils.getScreenWidth(window.context) - DisplayUtils.dpToPx(window.context, 48.0F);
                            window.layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                            window.layoutParams.format = PixelFormat.TRANSLUCENT;
                            window.layoutParams.type = PermissionChecker.getOverlayWindowType();
                            window.layoutParams.x = 0;
                            window.layoutParams.y = 0;
                            // Spins two full turns every 1200 ms around the view's centre,
                            // repeating without end and linearly.
                            Animation animation = new RotateAnimation(0.0F, 720.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                                    Animation.RELATIVE_TO_SELF, 0.5F);
                            animation.setFillAfter(true);
                            animation.setInterpolator(new LinearInterpolator());
                            animation.setDuration(1200L);
                            animation.setRepeatCount(Animation.INFINITE);
                            animation.setRepeatMode(Animation.RESTART);
                            window.progressImage = (ImageView) window.progressView.findViewById(R.id.progress_img);
                            window.progressImage.setAnimation(animation);
                            // Adds the spinner as an overlay window. ConvertCallback hides it
                            // through progressWindow once conversion ends, because gifState is
                            // true on this path.
                            window.windowManager.addView(window.progressView, window.layoutParams);
                            window.progressView.setOnClickListener(new ProgressViewClickListener(window));
                            //crop & convert
                            final CropTask cropper = new CropTask(file);
                            cropper.setCropRegion(cropW, cropH, cropX, cropY);
                            GifConverter.ConversionInput input = new GifConverter.ConversionInput(outputPath);
                            // The converter writes to outputPath and reports to ConvertCallback.
                            // On success the callback opens the GIF screen; on either outcome it
                            // stops the sensor.
                            GifConverter.convert(cropper, input, new ConvertCallback(RegionScreenRecorder.this));
                        }else {
                            activityIntent = new Intent(RegionScreenRecorder.this.context, Mp4ToGifActivity.class);
                            activityIntent.putExtra("make_gif_path", file);
                            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            RegionScreenRecorder.this.context.startActivity(activityIntent);
                            unregisterSensor();
                        }
                    } else {
                        // The result screen opens only while the application's panelsVisible flag
                        // is set; otherwise this branch returns early.
                        if (!((ArcherTouchApplication) RegionScreenRecorder.this.context.getApplicationContext()).panelsVisible) {
                            return;
                        }
                        activityIntent = new Intent(RegionScreenRecorder.this.context, RecorderResultActivity.class);
                        activityIntent.putExtra("crop_w", cropW);
                        activityIntent.putExtra("crop_h", cropH);
                        activityIntent.putExtra("crop_x", cropX);
                        activityIntent.putExtra("crop_y", cropY);
                        // In record mode, path is the cropped target and previewPath the full
                        // recording. Otherwise path is the full recording.
                        activityIntent.putExtra("isRecoder", isRecord);
                        if (isRecord){
                            activityIntent.putExtra("path", outputPath);
                            activityIntent.putExtra("previewPath", file);
                        }else {
                            activityIntent.putExtra("path", file);
                        }
                        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        RegionScreenRecorder.this.context.startActivity(activityIntent);
                        unregisterSensor();
                    }
                }
            } else if ("com.cyleto.maxtouch.release_source".equals(intent.getAction())) {
                // Stops the projection and the sensor but keeps the service bound and both
                // receivers registered.
                if (null != handler) {
                    handler.removeMessages(EVENT_FINALLY_STOP_RECORDING);
                }
                progressWindow.dismiss();
                recordService.mediaProjection.stop();
                unregisterSensor();
            } else if ("com.cyleto.maxtouch.release_all_source".equals(intent.getAction())) {
                progressWindow.dismiss();
                recordService.mediaProjection.stop();
                handler.removeMessages(EVENT_FINALLY_STOP_RECORDING);
                // Nulling the handler here is why the shake thread and startRecording check it for
                // null before posting.
                handler = null;
                unregisterSensor();
                RegionScreenRecorder.this.context.unbindService(serviceConnection);
                RegionScreenRecorder.this.context.unregisterReceiver(stopReceiver);
                recordService.stopSelf();
                recordService = null;
                serviceIntent = null;
                instance = null;
                isRecord = true;
                RegionScreenRecorder.this.context.unregisterReceiver(startReceiver);
                projectionIntent = null;
            }
        }
    };


    /**
     * Has no effect until startRecording has fetched the sensor manager. Each path that ends a
     * recording calls it.
     */
    public void unregisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(RegionScreenRecorder.this);
        }
    }

    /**
     * Acts as a toggle: if the service is already recording, it stops it; otherwise it starts
     * recording and schedules the auto-stop. In both cases it then saves the crop and flags and
     * registers the shake sensor.
     */
    private void startRecording(int x, int y, int width, int height, int windowWidth, int windowHeight, boolean isGif, boolean isVertical, boolean isMute, boolean isRecord) {
        new StringBuilder("----metrics.widthPixels----").append(metrics.widthPixels).append("---metrics.heightPixels--")
                .append(metrics.heightPixels).append("---").append(DisplayUtils.getScreenWidth
                ((ArcherTouchApplication) FacebookSdk.getApplicationContext()));
        // Uses the window size from the broadcast, replacing the size set when the service
        // connected; the density still comes from metrics.
        recordService.setScreenConfig(windowWidth, windowHeight, metrics.densityDpi);

        recordService.audioEnabled = isMute;
        if (recordService.recording) {
            //stop recording
            recordService.stopRecording();
        } else {
            if (recordService != null) {
                if (null != stopReceiver) {
                    recordService.startRecording();
                    startTime = System.currentTimeMillis();
                    if (null != handler) {
                        handler.sendEmptyMessageDelayed(EVENT_FINALLY_STOP_RECORDING, 300000);   //5分钟，走stop结束录制
                    }
                    if (SettingsStore.isFloatIconShown(context)) {
                        context.sendBroadcast(new Intent("com.cyleto.maxtouch.change_to_recorder_stop"));
                    }
                }
            }
        }

        //save crop params
        cropW = (int) width;
        cropH = (int) height;
        cropX = (int) x;
        cropY = (int) y;

        gifState = isGif;

        //add sensor
        sensorManager = (SensorManager)
                context.getSystemService(Context.SENSOR_SERVICE);
        if (null != sensorManager) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (null != accelerometer) {
                sensorManager.registerListener(RegionScreenRecorder.this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            }
        }

        // stopReceiver reads isRecord to decide between the cropped target and the full recording.
        this.vertical = isVertical;
        this.isRecord = isRecord;
    }

    private int screenWidth;
    private int screenHeight;

    public interface RecordingListener {}

}
