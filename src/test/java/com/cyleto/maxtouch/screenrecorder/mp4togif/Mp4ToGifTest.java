package com.cyleto.maxtouch.screenrecorder.mp4togif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.view.KeyEvent;
import android.view.View;

import com.cyleto.maxtouch.screenrecorder.RecorderTestSupport;
import java.util.Collections;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cyleto.maxtouch.dialog.ListPickerDialog;
import com.cyleto.maxtouch.utils.DisplayUtils;
import com.norlerex.bigbang.GifSaveResultActivity;
import com.zeroapp.maxtouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import standin.ScreenDeviceShadows;
import standin.VideoFile;

/** A recording trimmed to a range and a frame rate becomes a GIF; cancel leaves none. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Mp4ToGifTest.HeldRetriever.class)
public class Mp4ToGifTest {

    private static String video(File dir, String name, int w, int h, int count) throws Exception {
        List<Bitmap> frames = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(i * 8, 255 - i * 8, (i * 40) % 256));
            frames.add(frame);
        }
        File file = new File(dir, name);
        new VideoFile(w, h, 100, frames).write(file);
        ScreenDeviceShadows.play(file.getPath());
        return file.getPath();
    }

    private static Mp4ToGifActivity editor(String path, int startMs, int endMs, String fps) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mp4ToGifActivity.class).putExtra("make_gif_path", path);
        Mp4ToGifActivity editor = Robolectric.buildActivity(Mp4ToGifActivity.class, intent).setup().get();
        editor.onTrim(startMs, endMs);
        editor.findViewById(R.id.ftp_img).performClick();
        ((ListPickerDialog) ShadowDialog.getLatestDialog()).listener.onValueSelected(fps);
        return editor;
    }

    /** Delivers what is pending (a stop), waits for the GIF maker's threads to end, then delivers what they sent. */
    private static void awaitMaker() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        for (Thread maker : Thread.getAllStackTraces().keySet()) {
            if (maker instanceof GifMakeTask.MakeGifThread) {
                maker.join();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** While hold is set, holds the maker at its first frame until its thread is interrupted (a minute at most). */
    @Implements(MediaMetadataRetriever.class)
    public static class HeldRetriever extends ShadowMediaMetadataRetriever {
        static volatile boolean hold;
        static final CountDownLatch reached = new CountDownLatch(1);

        @Override
        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            if (hold && Thread.currentThread() instanceof GifMakeTask.MakeGifThread) {
                reached.countDown();
                try {
                    new CountDownLatch(1).await(1, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return super.getFrameAtTime(timeUs, option);
        }
    }

    @Test
    public void trimmedRangeAtChosenRateBecomesGifAndCancelLeavesNone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the overlay service runs, with the editor's task on top
        RecorderTestSupport.startOverlay();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, Mp4ToGifActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));

        String path = video(app.getCacheDir(), "clip.mp4", 64, 48, 30);
        editor(path, 1000, 2000, "5").findViewById(R.id.new_gif_tv).performClick();
        File gif = new File(app.getCacheDir(), "clip.gif");
        awaitMaker();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(GifSaveResultActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(gif.getPath(), shown.getStringExtra("gifPath"));
        GifSaveResultActivity result = Robolectric.buildActivity(GifSaveResultActivity.class, shown).setup().get();
        assertNotNull(((ImageView) result.findViewById(R.id.gif_result_img)).getDrawable());
        // 1000..2000 ms at 5 frames a second: 1000, 1200, 1400, 1600, 1800
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(gif));
        assertEquals(5, reader.getNumImages(true));
        assertEquals(64, reader.getWidth(0));
        assertEquals(48, reader.getHeight(0));

        String big = video(app.getCacheDir(), "long.mp4", 320, 240, 60);
        HeldRetriever.hold = true;
        editor(big, 0, 6000, "10").findViewById(R.id.new_gif_tv).performClick();
        assertTrue(HeldRetriever.reached.await(1, TimeUnit.MINUTES));
        ShadowLooper.idleMainLooper();
        GifProgressDialog progress = (GifProgressDialog) RecorderTestSupport.window(0, GifProgressDialog.class);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // the window keeps its layout's 260dp width
        assertEquals(DisplayUtils.dpToPx(app, 260), progress.getChildAt(0).getWidth());
        // the spinner hides the Cancel row; Back cancels
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        awaitMaker();
        HeldRetriever.hold = false;
        assertFalse(new File(app.getCacheDir(), "long.gif").exists());
        assertTrue(gif.exists());
    }

    @Test
    public void theTrimBarAndTheFrameRateButtonShowAndTakeTouchesOnTheDefaultScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Mp4ToGifActivity editor = editor(video(app.getCacheDir(), "short.mp4", 32, 24, 10), 0, 1000, "5");
        View screen = editor.getWindow().getDecorView();
        ImageView fps = editor.findViewById(R.id.ftp_img);
        assertTrue(fps.getHeight() > 0 && fps.getDrawable() != null);
        RangeSeekBarView bar = editor.findViewById(R.id.rankSeekBarView);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        assertTrue(bar.getHeight() > 0 && at[1] + bar.getHeight() <= screen.getHeight());
        // the right handle, dragged 100 px to the left
        float x = at[0] + bar.getWidth() - DisplayUtils.dpToPx(app, 10);
        float y = at[1] + bar.getHeight() / 2f;
        float right = bar.getThumbs().get(1).positionY;
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x - 100, y, 0));
        assertEquals(right - 100, bar.getThumbs().get(1).positionY, 0.5f);
    }

    @Test
    public void aRangeOverThirtyOneSecondsIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String path = video(app.getCacheDir(), "short.mp4", 32, 24, 10);
        // over 31 s: refused in the editor, which stays open
        Mp4ToGifActivity editor = editor(path, 0, 40000, "5");
        editor.findViewById(R.id.new_gif_tv).performClick();
        assertFalse(editor.isFinishing());
        assertFalse(new File(app.getCacheDir(), "short.gif").exists());
    }

    @Test
    public void aGifIsShownWhenNoRunningTaskIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecorderTestSupport.startOverlay();
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.emptyList());
        editor(video(app.getCacheDir(), "short.mp4", 32, 24, 10), 0, 1000, "5").findViewById(R.id.new_gif_tv).performClick();
        awaitMaker();
        assertEquals(GifSaveResultActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
