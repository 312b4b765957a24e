/*
 * Full-screen player that plays the video file named by the launching intent's "path" extra
 * through a PlayerController and redraws its controls from the controller's callbacks. onCreate
 * finds the views and attaches the controller to the SurfaceView's holder. It then starts
 * asynchronous preparation and requests playback. The controller reports duration, progress ticks
 * and completion back through PlaybackListener, which update the time labels and the seek bar.
 * Taps pause, resume from the paused overlay, or show the bottom controls, and a delayed message
 * hides those controls again after five seconds. Lifecycle callbacks feed the controller's resumed
 * flag, and the screen closes itself one second after playback completes.
 */
package com.cyleto.maxtouch.screenrecorder.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyleto.maxtouch.utils.DisplayUtils;
import com.cyleto.maxtouch.utils.TimeFormatter;
import com.zeroapp.maxtouch.R;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class PlayerActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, PlayerController.PlaybackListener {
    private RelativeLayout playPauseLayout;
    private RelativeLayout bottomLayout;
    private PlayerController player;
    private String videoPath;

    private SurfaceView surfaceView;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private AppCompatSeekBar progressBar;
    private FrameLayout recordContainer;
    private ImageView playPauseImage;
    private FrameLayout videoContainer;
    private boolean destroyed;
    /**
     * Delayed messages with what 0 on this handler hide the bottom controls. Each time the
     * controls are shown, a hide is scheduled five seconds ahead, and removeMessages(0) cancels
     * any pending hide.
     */
    private ControlsHideHandler controlsHandler = new ControlsHideHandler(this);

    private static final class ControlsHideHandler extends Handler {
        /**
         * The activity is held only weakly, so a delayed message does not keep a finished activity
         * reachable; once it has been collected, the message does nothing.
         */
        private WeakReference<PlayerActivity> activityRef;

        public ControlsHideHandler(PlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            PlayerActivity activity = activityRef.get();
            if (activity != null) {
                activity.bottomLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Seek bar maximum in milliseconds: the duration cut down to whole seconds by
     * onDurationChanged.
     */
    private int maxProgress;

    @Override
    public final void onProgress(int currentDuration) {
        new StringBuilder("---currentDuration-").append(currentDuration).append("---totalDuration--").append(duration)
                .append("------").append(currentDuration / duration * 1000);
        // currentDuration is the playback position in milliseconds, so it drives the seek bar
        // directly in the same units as maxProgress.
        currentTimeView.setText(TimeFormatter.formatDuration(currentDuration));
        progressBar.setProgress(currentDuration);
    }

    private int duration;

    @Override
    public final void onDurationChanged(int duration) {
        this.duration = duration;
        totalTimeView.setText(TimeFormatter.formatDuration(duration));
        // Integer division drops the partial second, e.g. a duration of 12345 ms gives 12000.
        maxProgress = ((duration / 1000) * 1000);
        progressBar.setMax(maxProgress);
    }

    @Override
    public final void onPlaybackComplete(final int position) {
        currentTimeView.setText(TimeFormatter.formatDuration(position));
        progressBar.setProgress(position);

        // The runnable runs one second after completion; the destroyed check keeps it from
        // touching views or finishing once onDestroy has run.
        controlsHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (!destroyed) {
                    // Both branches leave the controls in their paused look and close the screen;
                    // the first also snaps the label and bar to maxProgress when completion
                    // reported less, e.g. 11800 with maxProgress 12000 shows 12000.
                    if (position < maxProgress) {
                        currentTimeView.setText(TimeFormatter.formatDuration(maxProgress));
                        progressBar.setProgress(maxProgress);

                        recordContainer.setVisibility(View.VISIBLE);
                        playPauseImage.setImageResource(R.drawable.mplayer_pause);
                        playing = true;

                        finish();
                    } else {
                        recordContainer.setVisibility(View.VISIBLE);
                        playPauseImage.setImageResource(R.drawable.mplayer_pause);
                        playing = true;

                        finish();
                    }
                }
            }
        }, 1000);
    }

    /**
     * True from the start to the end of a seek bar drag; copied into player.userSeeking so
     * progress ticks stop moving the thumb.
     */
    private boolean tracking;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_container_fl:
                // The overlay is visible only after a pause or completion, so a tap on it resumes
                // playback and cancels any pending hide.
                if (recordContainer.getVisibility() == View.VISIBLE) {
                    recordContainer.setVisibility(View.GONE);
                    try {
                        player.startPlayback();
                        // Clearing the flag keeps the play/pause toggle in step, so its next tap
                        // pauses.
                        playing = false;
                        playPauseImage.setImageResource(R.drawable.mplayer_play);
                        bottomLayout.setVisibility(View.GONE);
                        controlsHandler.removeMessages(0);
                    } catch (PlayerException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.play_pause_fl:
                // When the toggled flag becomes true the pause path runs; when it becomes false,
                // playback resumes.
                playing = !playing;
                if (playing) {
                    recordContainer.setVisibility(View.VISIBLE);
                    playPauseImage.setImageResource(R.drawable.mplayer_pause);
                    // Clearing startRequested before pausing stops a later onResume, surface or
                    // size event from restarting playback through startPlaybackIfReady.
                    player.startRequested = false;
                    player.pausePlayback();
                    controlsHandler.removeMessages(0);
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    playPauseImage.setImageResource(R.drawable.mplayer_play);
                    try {
                        player.startPlayback();
                        controlsHandler.sendEmptyMessageDelayed(0, 5000);
                    } catch (PlayerException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.mPlayerView:
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    bottomLayout.setVisibility(View.GONE);
                    controlsHandler.removeMessages(0);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                    controlsHandler.sendEmptyMessageDelayed(0, 5000);
                }
                break;
            default:
                break;
        }
    }

    /**
     * True while playback is paused by the play/pause control or has completed, false after a
     * resume; it starts false to match the play request made in onCreate.
     */
    private boolean playing = false;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        new StringBuilder("----onConfigurationChanged-----").append(DisplayUtils.getScreenWidth(this)).append("--------").append(DisplayUtils.getScreenHeight(this))
                .append("-----------").append(videoContainer.getWidth())
                .append("--------------------------").append(videoContainer.getHeight());

        // The video size is only known after onVideoSizeChanged, so before that no relayout is
        // done for the new screen size.
        if (player.surfaceSource != null && player.videoWidth > 0 && player.videoHeight > 0) {
            player.adjustVideoLayout(player.surfaceSource.getView(), player.videoWidth, player.videoHeight);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        videoPath = getIntent().getStringExtra("path");
        surfaceView = (SurfaceView) findViewById(R.id.mPlayerView);
        surfaceView.setOnClickListener(this);
        totalTimeView = (TextView) findViewById(R.id.total_time_tv);
        currentTimeView = (TextView) findViewById(R.id.current_time_tv);
        progressBar = (AppCompatSeekBar) findViewById(R.id.video_progress);
        progressBar.setOnSeekBarChangeListener(this);
        recordContainer = (FrameLayout) findViewById(R.id.record_container_fl);
        recordContainer.setOnClickListener(this);
        playPauseImage = (ImageView) findViewById(R.id.play_pause_img);
        playPauseLayout = (RelativeLayout) findViewById(R.id.play_pause_fl);
        playPauseLayout.setOnClickListener(this);

        bottomLayout = (RelativeLayout) findViewById(R.id.play_bottom_rl);
        videoContainer = (FrameLayout) findViewById(R.id.video_container_fl);

        player = new PlayerController(this);
        player.listener = this;
        SurfaceViewSource surfaceSource = new SurfaceViewSource(surfaceView);
        if (player.surfaceSource != null && player.surfaceSource.getSurfaceHolder() != null) {
            player.surfaceSource.getSurfaceHolder().removeCallback(player);
        }
        player.surfaceSource = surfaceSource;
        // As the holder's callback, the controller sets surfaceReady in surfaceCreated, and
        // playback cannot start before that.
        player.surfaceSource.getSurfaceHolder().addCallback(player);

        if (videoPath.length() > 0) {
            try {
                // reset the player state and prepare the new source asynchronously
                player.sourcePath = videoPath;
                // prepareMediaPlayer creates the MediaPlayer on the first call only. The flags are
                // reset because the new source has neither been prepared nor sized. reset()
                // returns the player to the idle state, which setDataSource requires.
                player.prepareMediaPlayer();
                player.prepared = false;
                player.sizeKnown = false;
                player.videoWidth = 0;
                player.videoHeight = 0;
                player.mediaPlayer.reset();
                try {
                    player.mediaPlayer.setDataSource(videoPath);
                    // prepareAsync returns at once; onPrepared later sets prepared and reports the
                    // duration.
                    player.mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    throw new PlayerException("set source error", e);
                }
                // Here startPlayback only records the request. The actual start waits until the
                // player is prepared and sized, the surface is ready and the activity is resumed.
                player.startPlayback();
                controlsHandler.sendEmptyMessageDelayed(0, 5000);
            } catch (PlayerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
        player.userSeeking = tracking;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seek bar values are milliseconds, so they go straight to seekTo. The tick chain stopped
        // while userSeeking was true, and seekPending makes onSeekComplete restart it.
        player.mediaPlayer.seekTo(seekBar.getProgress());
        player.seekPending = true;
        tracking = false;
        player.userSeeking = tracking;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumed is one of the start conditions. startRequested is still set unless the user
        // paused, so returning to the screen continues playback.
        player.resumed = true;
        player.startPlaybackIfReady();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the resumed flag is cleared, so the play request survives for onResume.
        player.resumed = false;
        player.pausePlayback();
    }


    @Override
    protected void onDestroy() {
        // Setting the flag first makes the delayed completion runnable skip its work.
        destroyed = true;
        if (player.mediaPlayer != null) {
            player.mediaPlayer.release();
        }
        // Pending progress ticks are dropped so none run against the released MediaPlayer.
        player.progressHandler.removeMessages(1);
        player.progressHandler = null;
        controlsHandler.removeMessages(0);
        super.onDestroy();
    }
}
