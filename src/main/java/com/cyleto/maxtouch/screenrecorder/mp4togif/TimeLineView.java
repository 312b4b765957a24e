/*
 * Shows a row of thumbnail frames taken from the video set by setVideo. When the width changes, a
 * background task decodes evenly spaced frames, scales each to a frameHeight square and stores
 * them by index. KeyedPoster then swaps the finished array into frames and redraws. onDraw places
 * the bitmaps left to right, each after the width of the previous one, and skips null entries.
 * videoUri must be set before the task runs, because the task reads it then.
 */
package com.cyleto.maxtouch.screenrecorder.mp4togif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.View;

import com.cyleto.maxtouch.utils.DisplayUtils;
import com.zeroapp.maxtouch.R;

public class TimeLineView extends View {

    Uri videoUri;

    /**
     * < 视频缩略图列表
     */
    LongSparseArray<Bitmap> frames = null;
    float screenWidth;
    int frameHeight;
    float density;

    public TimeLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineView(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
        screenWidth = DisplayUtils.getScreenWidth(context);
        density = DisplayUtils.getDensity(context);
        frameHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.frames_video_height);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frames != null) {
            canvas.save();
            int i = 0;
            for (int i2 = 0; i2 < frames.size(); i2++) {
                // get looks up by key. Keys are 0 to count-1, so key and position coincide.
                Bitmap bitmap = frames.get(i2);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, (float) i, 0.0f, null);
                    i += bitmap.getWidth();
                }
            }
        }
    }

    protected void onMeasure(int i, int i2) {
        setMeasuredDimension(resolveSizeAndState(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(), i, 1), resolveSizeAndState(getPaddingBottom() + getPaddingTop() + frameHeight, i2, 1));
    }

    protected void onSizeChanged(int w, int h, int i3, int oldh) {
        super.onSizeChanged(w, h, i3, oldh);
        // Reacts only when the width differs from the old width, so a height-only change does not
        // extract again.
        if (w != i3) {
            TaskExecutor.execute(new TaskExecutor.Task("", "") {
                public final void runTask() {
                    try {
                        final LongSparseArray array = new LongSparseArray();
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {

                        retriever.setDataSource(getContext(), videoUri);

                        // Metadata key 9 is parsed as an int and multiplied by 1000 into the
                        // microseconds that getFrameAtTime takes.
                        long microsec = Integer.parseInt(retriever.extractMetadata(9)) * 1000L;
                        int n = frameHeight;
                        int m = frameHeight;
                        // Width 1080 with frameHeight 120 gives ceil(9) = 9 frames. Width 1000
                        // gives ceil(8.33) = 9, so the last tile overhangs. A 9000 value then
                        // spaces the frames 1,000,000 microseconds apart, starting at 0.
                        int count = (int) Math.ceil((float) w / (float) n);
                        long gap = microsec / (long) count;
                        for (int j = 0; j < count; ++j) {
                            long frameAtTime = (long) j * gap;
                            Bitmap bmp = null;
                            // OPTION_CLOSEST_SYNC returns the nearest sync frame, so frame times
                            // need not match frameAtTime exactly.
                            bmp = retriever.getFrameAtTime(frameAtTime, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            try {
                                // If scaling throws, the unscaled frame is stored instead, which
                                // may be null; onDraw skips null entries.
                                bmp = Bitmap.createScaledBitmap(bmp, n, m, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            array.put(j, bmp);
                        }

                        } finally {
                            retriever.release();
                        }
                        // The assignment and invalidate run in the posted Runnable rather than on
                        // the worker thread.
                        KeyedPoster.postKeyed("", new Runnable() {
                            public final void run() {
                                frames = array;
                                invalidate();
                            }
                        });
                    } catch (Throwable t) {
                        // Any failure, including the metadata parse, goes to the default uncaught
                        // exception handler.
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                    }

                }
            });
        }
    }

    public void setVideo(Uri uri) {
        videoUri = uri;
    }
}
