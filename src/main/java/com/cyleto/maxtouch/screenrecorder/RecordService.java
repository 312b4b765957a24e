/*
 * Records the screen into a file through a MediaRecorder fed by a VirtualDisplay that mirrors a
 * MediaProjection onto the recorder's surface. A client binds, reaches the instance through
 * RecordBinder, assigns mediaProjection and the public flags, may call setScreenConfig, then calls
 * startRecording; stopRecording, pauseRecording and resumeRecording act only while recording is
 * true. One MediaRecorder lives from onCreate to onDestroy and is reset after every stop so it can
 * be configured again. A receiver registered in onCreate turns screen-off into a stop broadcast
 * and stops on that broadcast or a configuration change.
 */
package com.cyleto.maxtouch.screenrecorder;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.cyleto.maxtouch.ArcherTouchApplication;
import com.cyleto.maxtouch.utils.AppUtils;
import com.cyleto.maxtouch.utils.SettingsStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordService extends Service {
    public boolean recording;
    public MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private int densityDpi;
    /**
     * Defaults used for the video size until setScreenConfig replaces them; startRecording scales
     * these, not the display metrics.
     */
    private int screenWidth = 720;
    private int screenHeight = 1080;
    private boolean stopOk;
    public boolean stopRequested = false;
    public String outputPath;
    /**
     * Microphone audio is recorded only when this is false: the audio source and AAC encoder are
     * set only in that case.
     */
    public boolean audioEnabled;
    public boolean useAltAction = false;
    private BroadcastReceiver stopReceiver = null;


    /**
     * 初始化本地录屏参数
     */
    public final void setScreenConfig(int screenWidth, int screenHeight, int densityDpi) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // startRecording overwrites this with the default display's density, so only the width and
        // height set here last into a recording.
        this.densityDpi = densityDpi;
    }

    /**
     * 开始录屏
     *
     */
    public final boolean startRecording() {
        // Fails without touching the recorder when no projection is assigned or a recording is
        // running.
        if (mediaProjection == null || recording) return false;

        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String fileDir = null;
        // A directory is chosen only while external storage is mounted; otherwise fileDir stays
        // null and the start fails.
        String model = Environment.getExternalStorageState();
        if (model.equals(Environment.MEDIA_MOUNTED)) {// 检查SD卡是否存在
            fileDir = SettingsStore.getRecorderPath(getApplicationContext());
            if (TextUtils.isEmpty(fileDir)) {
                fileDir = AppUtils.appDir + File.separator + "ScreenRecord/";
            }
            File dirFile = new File(fileDir);
            if (!dirFile.exists()) {// 如果文件目录不存在，则创建
                if (!dirFile.mkdirs()) {
                    fileDir = null;
                }
            }
        }

        if (fileDir == null) return false;
        // The file name is appended with no separator, so fileDir must end with one, as the
        // default does.
        outputPath = fileDir + time.format(new Date()) + ".mp4";// 获取屏幕录像的的全路径

        DisplayMetrics dm = new DisplayMetrics();
        ((ArcherTouchApplication) getApplicationContext()).windowManager.getDefaultDisplay().getMetrics(dm);
        densityDpi = dm.densityDpi;
        String FILE_NAME = outputPath;
        // The set resolution is the video's shorter side (e.g. 720p), never above the screen's.
        float scale = Math.min(1f, SettingsStore.getResolution(this) / (float) Math.min(screenWidth, screenHeight));
        // & ~1 clears the lowest bit so each side is even, e.g. 1441 becomes 1440; with resolution
        // 720 a 1440x3040 screen gives scale 0.5 and a 720x1520 video.
        int videoWidth = (int) (screenWidth * scale) & ~1;
        int videoHeight = (int) (screenHeight * scale) & ~1;

        if (!audioEnabled) // 混音支持
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        // MediaRecorder needs its sources before setOutputFormat, then format, encoders, size,
        // rates and output file, then prepare and start; calls out of this order throw
        // IllegalStateException.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        CamcorderProfile camcorderProfile = null;


        // The best available profile, from 1080P down to HIGH, supplies only bit rate and frame
        // rate. The video size follows the set resolution.
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);

        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);

        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);

        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        }

        // 开始组装录屏前的准备
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setVideoSize(videoWidth, videoHeight);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        //必须在setOutputFormat之后
        if (!audioEnabled) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }

        //必须在录屏准备工作前设置码流率
        if (camcorderProfile != null) {
            mediaRecorder.setVideoEncodingBitRate(camcorderProfile.videoBitRate);
            mediaRecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);

        } else {
            // Fallback when no profile exists: 5 * 1024 * 1024 = 5,242,880 bits per second at 30
            // frames per second.
            mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
            mediaRecorder.setVideoFrameRate(30);
        }
        mediaRecorder.setOutputFile(FILE_NAME);

        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaRecorder.reset();
            return false;
        }

        ((ArcherTouchApplication) getApplication()).panelsVisible = true;

        //创建展示屏幕
        virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen", videoWidth, videoHeight, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);

        // The virtual display is created after prepare, since the recorder's surface exists only
        // then, and it renders at the video size so frames need no scaling.
        mediaRecorder.start();
        recording = true;
        return true;
    }

    /**
     * 停止录屏
     *
     */
    public final boolean stopRecording() {
        if (!recording) return false;

        // Cleared before stopping, so a second stop request, such as a configuration change right
        // after screen-off, returns false at once.
        recording = false;


        //clear recorder listeners before stopping
        mediaRecorder.setOnErrorListener(null);
        mediaRecorder.setOnInfoListener(null);
        mediaRecorder.setPreviewDisplay(null);

        try {

            // stop throws a RuntimeException when no valid frames were recorded, such as right
            // after start; the catch then releases the same resources and reports the recording as
            // too short.
            mediaRecorder.stop();
            mediaRecorder.reset();
            // 释放被录屏占用的资源
            virtualDisplay.release();
            // A stopped MediaProjection cannot capture again, so a client needs to assign a new
            // one before the next start.
            mediaProjection.stop();
            Intent intent = new Intent();
            if(useAltAction){
                intent.setAction("cyleto.maxtouch.screenrecorder.action.START_INTENTs");
            } else {
                intent.setAction("cyleto.maxtouch.screenrecorder.action.START_INTENT");
            }
            sendBroadcast(intent);
            stopOk = true;


        } catch (Exception e) {

            // Failure path: returns false, clears panelsVisible and sends a broadcast telling
            // other components to release their resources.
            stopOk = false;
            mediaRecorder.reset();
            virtualDisplay.release();
            mediaProjection.stop();
            ((ArcherTouchApplication) getApplicationContext()).panelsVisible = false;
            Toast.makeText(getApplicationContext(), "recorder time is too short!", Toast.LENGTH_SHORT).show();
            Intent intentS = new Intent();
            intentS.setAction("com.cyleto.maxtouch.release_all_source");
            sendBroadcast(intentS);


        }
        return stopOk;
    }


    /** Pauses the running recording (the floating controller's pause). */
    public final void pauseRecording() {
        if (recording) {
            mediaRecorder.pause();
        }
    }

    public final void resumeRecording() {
        if (recording) {
            mediaRecorder.resume();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    public final class RecordBinder extends Binder {
        public final RecordService service = RecordService.this;
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is not read.
        return START_STICKY;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        recording = false;

        mediaRecorder = new MediaRecorder();

        int version = android.os.Build.VERSION.SDK_INT;

        stopReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context arg0, Intent arg1) {
                if (arg1.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    // The STOP broadcast reaches this same receiver, so screen-off ends the
                    // recording through the next branch; the second broadcast informs other
                    // listeners.
                    Intent intent = new Intent("cyleto.maxtouch.screenrecorder.action.STOP");
                    sendBroadcast(intent);

                    Intent intentS = new Intent();
                    intentS.setAction("com.cyleto.maxtouch.stop.record");
                    sendBroadcast(intentS);
                } else if (arg1.getAction().equals("cyleto.maxtouch.screenrecorder.action.STOP")) {
                    stopRecording();
                } else if (arg1.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                    stopRecording();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        filter.addAction("cyleto.maxtouch.screenrecorder.action.STOP");

        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

        // Registered in code because ACTION_SCREEN_OFF is delivered only to receivers registered
        // at runtime.
        registerReceiver(stopReceiver, filter);
    }


    @Override
    public void onDestroy() {
        // Unregistering pairs with the registration in onCreate; after release the recorder must
        // not be used again.
        unregisterReceiver(stopReceiver);
        mediaRecorder.release();
        super.onDestroy();
    }
}
