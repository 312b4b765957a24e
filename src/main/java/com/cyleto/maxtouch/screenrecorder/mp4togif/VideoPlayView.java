/*
 * Video trim preview that combines a VideoView, a tap-to-play toggle, a timeline, a range seek bar
 * and a progress marker. When the video is prepared, the view starts playing, takes the duration
 * and resets the range to the whole clip. It then starts a handler loop that moves the progress
 * marker every 10 ms while playing. Moving a range handle converts its percent value to
 * milliseconds, updates the time labels and the marker, and reports the range to the
 * OnTrimListener. Playback is kept inside startMillis..endMillis by pausing once the position
 * reaches the end.
 */
package com.cyleto.maxtouch.screenrecorder.mp4togif;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyleto.maxtouch.utils.TimeFormatter;
import com.zeroapp.maxtouch.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VideoPlayView extends RelativeLayout implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, OnRangeChangeListener {

    private RangeSeekBarView rangeSeekBar;
    private VideoProgressBar progressBar;
    private TimeLineView timeLineView;
    private TextView startTimeText;
    private TextView endTimeText;
    private VideoView videoView;
    private ImageView playImage;
    private Uri videoUri;
    private GestureDetector gestureDetector;

    private OnTrimListener trimListener;
    /**
     * Zero until onPrepared, which keeps syncProgress from doing anything before then.
     */
    private int duration = 0;
    /**
     * Trim range in milliseconds.
     */
    private int startMillis;
    private int endMillis;

    public VideoPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.video_view_layout, this, true);

        videoView = findViewById(R.id.video_loader);
        playImage = findViewById(R.id.video_play_img);
        // The play icon is hidden while playing and shown whenever playback is paused.
        playImage.setVisibility(GONE);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);

        gestureDetector = new GestureDetector(getContext(), gestureListener);
        videoView.setOnTouchListener(touchListener);

        timeLineView = findViewById(R.id.timeline_view);
        startTimeText = findViewById(R.id.start_time_tv);
        endTimeText = findViewById(R.id.end_time_tv);
        rangeSeekBar = findViewById(R.id.rankSeekBarView);
        if (rangeSeekBar.listeners == null) {
            rangeSeekBar.listeners = new ArrayList<>();
        }
        // Registers for range changes, first creating the seek bar's listener list if it has none.
        rangeSeekBar.listeners.add(this);
        progressBar = findViewById(R.id.videoProgressBar);
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector
            .SimpleOnGestureListener() {
        @Override
        public final boolean onSingleTapConfirmed(MotionEvent e) {
            if (videoView.isPlaying()) {
                playImage.setVisibility(VISIBLE);
                videoView.pause();
            } else {
                endReached = false;
                playImage.setVisibility(GONE);
                // Playing again from at or past the end restarts at the range start.
                if (videoView.getCurrentPosition() >= endMillis) {
                    videoView.seekTo(startMillis);
                }
                videoView.start();
                // Restarts the progress loop, which stops itself once playback stops.
                progressHandler.sendEmptyMessage(SHOW_PROGRESS);
            }
            return true;
        }
    };

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            return true;
        }
    };

    private static final int SHOW_PROGRESS = 2;
    /**
     * Static and holding the view weakly, so queued messages do not keep the view alive.
     */
    private static final class PlayHandler extends Handler {
        private final WeakReference<VideoPlayView> viewRef;

        PlayHandler(VideoPlayView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public final void handleMessage(Message msg) {
            VideoPlayView view = viewRef.get();
            if (view == null || view.videoView == null) {
                return;
            }
            view.syncProgress();
            if (view.videoView.isPlaying()) {
                // Re-posts itself only while playing, so a pause ends the loop.
                sendEmptyMessageDelayed(SHOW_PROGRESS, 10);
            }
        }
    }

    private final PlayHandler progressHandler = new PlayHandler(this);
    /**
     * Set when playback reaches endMillis, so the seek and pause there happen once; tapping play
     * or moving a handle clears it.
     */
    private boolean endReached = false;
    private void syncProgress() {
        if (duration == 0)
            return;
        int currPostion = this.videoView.getCurrentPosition();
        if (!endReached && currPostion >= endMillis) {
            videoView.seekTo(endMillis);
            videoView.pause();
            playImage.setVisibility(View.VISIBLE);
            endReached = true;
            progressBar.setCurrentPoi(endMillis);
        }
        // The marker clamps this to the range, so a position past endMillis shows at the end.
        progressBar.setCurrentPoi(currPostion);
    }

    private void setProgressBarPosition(int position) {
    }

    @Override
    public final void onRangeChanged(int handlerIndex, float value) {
        endReached = false;
        switch (handlerIndex) {
            case 0:
                // value is a percent of the duration. Example: a 60000 ms duration and a value of
                // 25 give 15000 ms.
                startMillis = (int) (duration * value / 100L);
                videoView.seekTo(startMillis);
                break;
            case 1:
                endMillis = (int) (duration * value / 100L);
                // Moving the end handle pauses and rewinds to the start, so the new range can be
                // replayed.
                videoView.seekTo(startMillis);
                videoView.pause();
                playImage.setVisibility(View.VISIBLE);
                break;
        }

        startTimeText.setText(TimeFormatter.formatDuration(startMillis));
        endTimeText.setText(TimeFormatter.formatDuration(endMillis));

        setProgressBarPosition(startMillis);
        if (trimListener != null) {
            trimListener.onTrim(startMillis, endMillis);
        }
        // Stops marker updates until play is tapped again.
        progressHandler.removeMessages(SHOW_PROGRESS);
        progressBar.setStartEnd(startMillis, endMillis);
        progressBar.setCurrentPoi(startMillis);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Holds the view on the range end and shows the play icon when the clip runs out.
        videoView.seekTo(endMillis);
        syncProgress();
        progressHandler.removeMessages(SHOW_PROGRESS);
        playImage.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // Returning false leaves error handling to VideoView's default behaviour.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        videoView.start();
        duration = videoView.getDuration();
        // how many sconds video to trim
        startMillis = 0;
        // The default range is the whole clip.
        endMillis = duration;
        rangeSeekBar.minGap = rangeSeekBar.thumbs.get(1).positionY - rangeSeekBar.thumbs.get(0).positionY;
        rangeSeekBar.thumbs.get(0);
        rangeSeekBar.notifyThumbReleased();
        rangeSeekBar.thumbs.get(1);
        rangeSeekBar.notifyThumbReleased();
        if (trimListener != null) {
            trimListener.onTrim(startMillis, endMillis);
        }

        progressBar.setDuration(duration);
        progressBar.setStartEnd(startMillis, endMillis);
        progressBar.setCurrentPoi(startMillis);

        progressHandler.sendEmptyMessage(SHOW_PROGRESS);

        startTimeText.setText(TimeFormatter.formatDuration(0));
        endTimeText.setText(TimeFormatter.formatDuration(duration));
    }

    public interface OnTrimListener {
        void onTrim(int startMillis, int endMillis);
    }

    public void setOnTrimVideoListener(OnTrimListener trimListener) {
        this.trimListener = trimListener;
    }

    public void setVideoURI(final Uri videoURI) {
        this.videoUri = videoURI;
        // Setting the URI starts preparation, which ends in onPrepared.
        videoView.setVideoURI(this.videoUri);
        videoView.requestFocus();
        timeLineView.setVideo(this.videoUri);
    }
}
