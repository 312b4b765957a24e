/*
 * Wraps one MediaPlayer and starts it only when five conditions hold: the source is prepared, the
 * video size is known, the surface exists, a start was requested, and the host is resumed. Each
 * MediaPlayer and SurfaceHolder callback sets its own flag and then calls startPlaybackIfReady, so
 * whichever event arrives last triggers the start. While playing, ProgressHandler reports the
 * position to the PlaybackListener near each whole second. onPrepared reports the duration and
 * onCompletion reports the final position. The fields are package-visible, and the activity sets
 * and resets them directly when it loads a source.
 */
package com.cyleto.maxtouch.screenrecorder.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import com.cyleto.maxtouch.utils.DisplayUtils;

/**
 * Encapsulates control of the MediaPlayer, making sure that the player
 * starts only when requested, and hiding event changes like prepare,
 * surface change or size change.
 */
public final class PlayerController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {

    MediaPlayer mediaPlayer;
    String sourcePath;
    VideoSurfaceProvider surfaceSource;
    int videoWidth;
    int videoHeight;
    private int duration;

    /**
     * Must be set before preparation, since onPrepared and onCompletion call it without a null
     * check.
     */
    PlaybackListener listener;
    boolean sizeKnown = false;
    boolean prepared = false;
    private boolean surfaceReady = false;
    boolean startRequested = false;
    boolean resumed = false;
    boolean seekPending;
    private boolean pendingFlag = false;
    private Context context;

    /**
     * Leaves context null, yet adjustVideoLayout reads the screen size through the context.
     */
    public PlayerController() {

    }

    public PlayerController(Context context) {
        this.context = context;
    }

    /**
     * Creates the player only once and registers this object for size, completion, prepare, seek
     * and error events; later calls do nothing.
     */
    final void prepareMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setScreenOnWhilePlaying(true);

            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnErrorListener(this);
        }
    }

    final void adjustVideoLayout(View view, int videoWidth, int videoHeight) {
        view.getParent();
        int viewWidth = DisplayUtils.getScreenWidth(context);
        int viewHeight = DisplayUtils.getScreenHeight(context);

        if (viewWidth > 0 && viewHeight > 0) {
            // The cast requires the view's layout params to be FrameLayout.LayoutParams; any other
            // type throws ClassCastException.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            // A video larger than the screen in either dimension is scaled to fit with its aspect
            // ratio kept. For a 1080x1920 screen and a 1920x1080 video, the video ratio 1.78
            // exceeds 0.56, giving 1080x607 with 656 px margins above and below.
            if (videoWidth > viewWidth || videoHeight > viewHeight) {

                float videoRatio = (float) videoWidth / (float) videoHeight;

                float screenRatio = (float) viewWidth / (float) viewHeight;

                if (videoRatio > screenRatio) {
                    params.width = viewWidth;
                    params.height = (int) ((float) viewWidth / videoRatio);
                    params.setMargins(0, (viewHeight - params.height) / 2, 0, (viewHeight - params.height) / 2);
                } else {
                    params.height = viewHeight;
                    params.width = (int) ((float) viewHeight * videoRatio);
                    params.setMargins((viewWidth - params.width) / 2, 0, (viewWidth - params.width) / 2, 0);
                }
            } else {
                // A smaller video keeps its native size and is centred, e.g. 640x480 on 1080x1920
                // gets 220 px side margins and 720 px top and bottom margins.
                params.width = videoWidth;
                params.height = videoHeight;
                params.setMargins((viewWidth - params.width) / 2, (viewHeight - params.height) / 2, (viewWidth - params.width) / 2, (viewHeight - params.height) / 2);

            }
            view.setLayoutParams(params);
        }
    }

    final void startPlaybackIfReady() {
        if (sizeKnown && prepared && surfaceReady && startRequested && resumed) {
            // The current holder is bound just before start, and the first progress tick is sent
            // at once.
            mediaPlayer.setDisplay(surfaceSource.getSurfaceHolder());
            mediaPlayer.start();
            progressHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Only pauses when actually playing; no flag changes, so a later startPlaybackIfReady can
     * resume.
     */
    final void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    //region public control operations

    public final boolean isPlaying() {
        return (mediaPlayer != null) && mediaPlayer.isPlaying();
    }

    public final void startPlayback() throws PlayerException {
        if (sourcePath == null || sourcePath.length() == 0) {
            throw new PlayerException("Please setSource");
        }
        prepareMediaPlayer();
        // The request is kept even when other conditions are missing, so the event that completes
        // them starts playback.
        startRequested = true;
        startPlaybackIfReady();
    }

    /**
     * While true, ProgressHandler neither reports nor reschedules, which ends the tick chain until
     * a seek completes.
     */
    boolean userSeeking;

    //endregion

    //region progress tracking

    final class ProgressHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            if (mediaPlayer != null && !userSeeking) {
                int i = mediaPlayer.getCurrentPosition();
                if (listener != null) {
                    listener.onProgress(i);
                }

                if (isPlaying()) {
                    new StringBuilder("---------").append(1000 - i % 1000);
                    // The next tick is aligned to the next whole second, e.g. position 2350 ms
                    // waits 650 ms; ticks stop once playback is no longer playing.
                    sendEmptyMessageDelayed(1, 1000 - i % 1000);
                }
            }
        }
    }

    ProgressHandler progressHandler = new ProgressHandler();

    //endregion

    //region MediaPlayer listeners

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Dropping pending ticks keeps a late tick from reporting after completion.
        progressHandler.removeMessages(1);
        new StringBuilder("--------onCompletion------").append(isPlaying()).append("---------")
                .append(mp.getCurrentPosition()).append("-----").append(mp.getDuration());
        listener.onPlaybackComplete(mp.getCurrentPosition());
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion for it.
        return true;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        prepared = true;
        duration = mediaPlayer.getDuration();
        listener.onDurationChanged(duration);
        startPlaybackIfReady();
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp) {
        new StringBuilder("------onSeekComplete-----").append(mp.getCurrentPosition());
        // Restarts the tick chain after a user seek, which had stopped it.
        if (seekPending) {
            progressHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Zero sizes are ignored, so sizeKnown stays false and playback does not start.
        if (width > 0 && height > 0) {
            videoWidth = width;
            videoHeight = height;
            adjustVideoLayout(surfaceSource.getView(), width, height);
            sizeKnown = true;
            startPlaybackIfReady();
        }
    }

    //endregion

    //region SurfaceHolder.Callback

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {

        // Events from any holder other than the current source's are ignored.
        if (surfaceSource != null && holder == surfaceSource.getSurfaceHolder()) {
            surfaceReady = true;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
                if (prepared) {
                    // For a prepared player this re-seeks to the current position, and the
                    // resulting onSeekComplete restarts ticks when seekPending is set.
                    mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                }
            }
            startPlaybackIfReady();
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        if (surfaceSource != null && holder == surfaceSource.getSurfaceHolder()) {
            // Clearing the flag stops startPlaybackIfReady from starting without a surface;
            // playback already running is not paused here.
            surfaceReady = false;
        }
    }

    //endregion

    interface PlaybackListener {
        /**
         * Called from onPrepared with the duration in milliseconds.
         */
        void onDurationChanged(int duration);

        /**
         * Called on each progress tick with the current position in milliseconds.
         */
        void onProgress(int progress);

        /**
         * Called from onCompletion with the player's position at that moment.
         */
        void onPlaybackComplete(int position);
    }
}
