package com.cyleto.maxtouch.screenrecorder.mp4togif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.view.View;

import com.cyleto.maxtouch.screenrecorder.RecorderTestSupport;
import java.util.Collections;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.cyleto.maxtouch.dialog.ListPickerDialog;
import com.norlerex.bigbang.GifSaveResultActivity;
import com.zeroapp.maxtouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.ScreenDeviceShadows;
import standin.VideoFile;

/** E3: a recording trimmed to a range and a frame rate becomes a GIF; cancel leaves none. */
@RunWith(RobolectricTestRunner.class)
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

    private static Intent waitForStart(Application app, Class<?> activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent().getClassName().equals(activity.getName())) {
                return started;
            }
        }
        throw new AssertionError(activity + " not started");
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
        Intent shown = waitForStart(app, GifSaveResultActivity.class);
        assertEquals(gif.getPath(), shown.getStringExtra("gifPath"));
        GifSaveResultActivity result = Robolectric.buildActivity(GifSaveResultActivity.class, shown).setup().get();
        // 1000..2000 ms at 5 frames a second: 1000, 1200, 1400, 1600, 1800
        assertEquals(5, result.getGifDrawable().getNumberOfFrames());
        assertEquals(64, result.getGifDrawable().getIntrinsicWidth());
        assertEquals(48, result.getGifDrawable().getIntrinsicHeight());

        String big = video(app.getCacheDir(), "long.mp4", 320, 240, 60);
        editor(big, 0, 6000, "10").findViewById(R.id.new_gif_tv).performClick();
        GifProgressDialog progress = null;
        for (int i = 0; i < 200 && (progress == null || progress.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
            progress = (GifProgressDialog) RecorderTestSupport.window(0, GifProgressDialog.class);
        }
        progress.findViewById(R.id.cancel_tv).performClick();
        ShadowLooper.idleMainLooper();
        Thread.sleep(1500);
        assertFalse(new File(app.getCacheDir(), "long.gif").exists());
        assertTrue(gif.exists());
    }

    @Test
    public void tooLongOrEmptyRangesMakeNoGif() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String path = video(app.getCacheDir(), "short.mp4", 32, 24, 10);
        // over 31 s: refused in the editor, which stays open
        Mp4ToGifActivity editor = editor(path, 0, 40000, "5");
        editor.findViewById(R.id.new_gif_tv).performClick();
        assertFalse(editor.isFinishing());
        // both handles together: the maker reports a failure instead of dying
        editor(path, 500, 500, "5").findViewById(R.id.new_gif_tv).performClick();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertFalse(new File(app.getCacheDir(), "short.gif").exists());
    }
}
