package com.cyleto.maxtouch.screenrecorder.RegionRecording;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.maxtouch.screenrecorder.RecordService;
import com.cyleto.maxtouch.utils.DisplayUtils;
import com.cyleto.maxtouch.utils.PermissionChecker;
import com.zeroapp.maxtouch.R;

/**
 * The floating recording controller: a frame over the region to record (dragged out by the
 * finger), start/stop, pause/resume, GIF and mute switches, cancel and a timer. Start sends
 * com.cyleto.maxtouch.startrecording to RegionScreenRecorder; stop sends the recorder's STOP.
 */
public final class FloatingProgressWindow {

    public interface RecorderCallback {
    }

    private static FloatingProgressWindow instance;

    public RecorderCallback callback;
    public Context context;
    public WindowManager windowManager;
    /** The conversion spinner RegionScreenRecorder adds while a region is cropped. */
    public View progressView;
    public WindowManager.LayoutParams layoutParams;
    public ImageView progressImage;
    public boolean paused;
    public boolean projectionReady;
    public boolean fullScreen;

    private View controlView;
    private WindowManager.LayoutParams controlParams;
    private View regionView;
    private TextView timeText;
    private Button startButton;
    private Button pauseButton;
    private CheckBox gifBox;
    private CheckBox muteBox;
    private final Rect region = new Rect();
    private boolean started;
    private long elapsed;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (started && !paused) {
                elapsed += 1000;
            }
            long s = elapsed / 1000;
            timeText.setText(String.format("%02d:%02d", s / 60, s % 60));
            handler.postDelayed(this, 1000);
        }
    };

    private FloatingProgressWindow(Context context) {
        this.context = context.getApplicationContext();
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static FloatingProgressWindow getInstance(Context context) {
        if (instance == null) {
            instance = new FloatingProgressWindow(context);
        }
        return instance;
    }

    private void createView() {
        controlView = LayoutInflater.from(context).inflate(R.layout.float_recorder_window, null);
        regionView = controlView.findViewById(R.id.record_region);
        timeText = (TextView) controlView.findViewById(R.id.record_time);
        startButton = (Button) controlView.findViewById(R.id.record_start);
        pauseButton = (Button) controlView.findViewById(R.id.record_pause);
        gifBox = (CheckBox) controlView.findViewById(R.id.record_gif);
        muteBox = (CheckBox) controlView.findViewById(R.id.record_mute);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (started) {
                    context.sendBroadcast(new Intent("cyleto.maxtouch.screenrecorder.action.STOP"));
                } else {
                    startRecording();
                }
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paused) {
                    resume();
                } else {
                    pause();
                }
            }
        });
        controlView.findViewById(R.id.record_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (started) {
                    context.sendBroadcast(new Intent("cyleto.maxtouch.screenrecorder.action.STOP"));
                }
                dismiss();
            }
        });
        controlView.setOnTouchListener(new RegionTouchListener());

        controlParams = new WindowManager.LayoutParams();
        controlParams.type = PermissionChecker.getOverlayWindowType();
        controlParams.format = PixelFormat.TRANSLUCENT;
        controlParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        controlParams.gravity = Gravity.LEFT | Gravity.TOP;
        controlParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        controlParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        defaultRegion();
    }

    /** The region starts as the middle of the screen, half its width and height. */
    private void defaultRegion() {
        int w = DisplayUtils.getScreenWidth(context);
        int h = DisplayUtils.getScreenHeight(context);
        setRegion(new Rect(w / 4, h / 4, w * 3 / 4, h * 3 / 4));
    }

    private void setRegion(Rect rect) {
        region.set(rect);
        region.sort();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) regionView.getLayoutParams();
        lp.leftMargin = region.left;
        lp.topMargin = region.top;
        lp.width = region.width();
        lp.height = region.height();
        regionView.setLayoutParams(lp);
    }

    private void startRecording() {
        // a projection from the consent screen, or one restarted from the kept consent
        if (!projectionReady && !RegionScreenRecorder.getInstance(context).connected) {
            return;
        }
        int w = DisplayUtils.getScreenWidth(context);
        int h = DisplayUtils.getScreenHeight(context);
        Rect crop = fullScreen ? new Rect(0, 0, w, h) : region;
        Intent intent = new Intent("com.cyleto.maxtouch.startrecording");
        intent.putExtra("crop_x", crop.left);
        intent.putExtra("crop_y", crop.top);
        intent.putExtra("crop_w", crop.width());
        intent.putExtra("crop_h", crop.height());
        intent.putExtra("windowWidth", w);
        intent.putExtra("windowHeight", h);
        intent.putExtra("gif_state", gifBox.isChecked());
        intent.putExtra("vertical", h >= w);
        intent.putExtra("mute", muteBox.isChecked());
        intent.putExtra("isRecord", !fullScreen);
        context.sendBroadcast(intent);
        started = true;
        paused = false;
        elapsed = 0;
        startButton.setText(R.string.record_stop);
        pauseButton.setText(R.string.record_pause);
        pauseButton.setVisibility(View.VISIBLE);
        regionView.setVisibility(View.GONE);
    }

    public void show() {
        if (controlView == null) {
            createView();
        }
        regionView.setVisibility(fullScreen || started ? View.GONE : View.VISIBLE);
        if (controlView.getParent() == null) {
            try {
                windowManager.addView(controlView, controlParams);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, 1000);
        }
    }

    /** Removes the conversion spinner. */
    public void hide() {
        if (progressView != null && progressView.getParent() != null) {
            progressView.clearAnimation();
            windowManager.removeView(progressView);
        }
        progressView = null;
    }

    /** Removes the controller once a recording ended or was cancelled. */
    public void dismiss() {
        handler.removeCallbacks(tick);
        if (controlView != null && controlView.getParent() != null) {
            windowManager.removeView(controlView);
        }
        reset();
        projectionReady = false;
        fullScreen = false;
    }

    /** Tears the controller down (the recorder settings screen closing). */
    public void stop() {
        dismiss();
        hide();
        controlView = null;
    }

    public void reset() {
        started = false;
        paused = false;
        elapsed = 0;
        if (controlView != null) {
            startButton.setText(R.string.record_start);
            pauseButton.setVisibility(View.GONE);
            timeText.setText("00:00");
        }
    }

    public void pause() {
        paused = true;
        RecordService service = RegionScreenRecorder.getInstance(context).recordService;
        if (started && service != null) {
            service.pauseRecording();
        }
        if (controlView != null) {
            pauseButton.setText(R.string.record_resume);
        }
    }

    public void resume() {
        paused = false;
        RecordService service = RegionScreenRecorder.getInstance(context).recordService;
        if (started && service != null) {
            service.resumeRecording();
        }
        if (controlView != null) {
            pauseButton.setText(R.string.record_pause);
        }
    }

    /** The screen turned: the window follows the new size and the region starts over. */
    public void onRotationChanged() {
        if (controlView == null) {
            return;
        }
        defaultRegion();
        if (controlView.getParent() != null) {
            windowManager.updateViewLayout(controlView, controlParams);
        }
    }

    /** Dragging over the window (before the start) marks the region to record. */
    private final class RegionTouchListener implements View.OnTouchListener {
        private int downX;
        private int downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (started || fullScreen) {
                return false;
            }
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    return true;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    if (Math.abs(x - downX) > 1 && Math.abs(y - downY) > 1) {
                        setRegion(new Rect(downX, downY, x, y));
                    }
                    return true;
            }
            return false;
        }
    }
}
