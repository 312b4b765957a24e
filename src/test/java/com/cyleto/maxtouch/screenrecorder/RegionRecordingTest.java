package com.cyleto.maxtouch.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleto.maxtouch.activity.settings.SettingScreenRecorderActivity;
import com.cyleto.maxtouch.service.ArcherTouchService;
import com.cyleto.maxtouch.screenrecorder.RegionRecording.FloatingProgressWindow;
import com.cyleto.maxtouch.screenrecorder.RegionRecording.RegionScreenRecorder;
import com.cyleto.maxtouch.screenrecorder.RegionRecording.RegionScreenRecorderActivity;
import com.cyleto.maxtouch.screenrecorder.player.PlayerActivity;
import com.cyleto.maxtouch.utils.TimeFormatter;
import com.zeroapp.maxtouch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import standin.ScreenDevice;
import standin.ScreenDeviceShadows;
import standin.VideoFile;

/**
 * A region recorded from the menu's recorder slot, paused, resumed, stopped and played; and
 * the set resolution reaches the recording.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenDeviceShadows.Projection.class, ScreenDeviceShadows.Recorder.class})
public class RegionRecordingTest {

    @Before
    public void newRecorder() {
        // the recorder and its window are singletons, which outlive a test's app
        ReflectionHelpers.setStaticField(RegionScreenRecorder.class, "instance", null);
        ReflectionHelpers.setStaticField(FloatingProgressWindow.class, "instance", null);
    }

    private static View controller(Application app) {
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            if (v.findViewById(R.id.record_start) != null) {
                return v;
            }
        }
        throw new AssertionError("no recorder controller shown");
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The recorder service, bound as the app binds it, saving into folder. */
    private static RecordService bindRecorder(Application app, File folder) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.getSharedPreferences("key_first_pan", 0).edit().putString("key_recorder_path", folder + "/").commit();
        RecordService service = Robolectric.setupService(RecordService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecordService.class), service.onBind(null));
        return service;
    }

    /** The consent screen started by start, answered yes as the system's dialog would. */
    private static void consent(Intent start) {
        ShadowActivity shadow = shadowOf(Robolectric.buildActivity(RegionScreenRecorderActivity.class, start).setup().get());
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, ScreenDevice.resultCode(), ScreenDevice.consent());
        idle(10);
    }

    @Test
    public void regionIsRecordedPausedResumedStoppedAndPlayed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getCacheDir(), "chosen");
        RecordService service = bindRecorder(app, folder);

        // the floating button's long press opens the menu; its recorder slot asks for consent
        final ArcherTouchService overlay = RecorderTestSupport.startOverlay();
        RecorderTestSupport.onButtonThread(() -> overlay.onItemAction(400));
        RecorderTestSupport.onButtonThread(() -> RecorderTestSupport.window(R.id.img_part_area_location, null)
                .findViewById(R.id.img_part_area_location).performClick());
        idle(10);
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(RegionScreenRecorderActivity.class.getName(), start.getComponent().getClassName());
        consent(start);

        View window = controller(app);
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 180, 0));

        window.findViewById(R.id.record_start).performClick();
        idle(1000);
        assertTrue(service.recording);
        window.findViewById(R.id.record_pause).performClick();
        idle(1000);
        window.findViewById(R.id.record_pause).performClick();
        idle(1000);
        Thread.sleep(1100); // the region file is named at the stop, a second after the recording's
        window.findViewById(R.id.record_start).performClick();
        idle(10);

        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(RecorderResultActivity.class.getName(), result.getComponent().getClassName());
        File recording = new File(result.getStringExtra("previewPath"));
        assertEquals(folder, recording.getParentFile());
        VideoFile video = VideoFile.read(recording);
        // two seconds recorded at ten frames a second; the paused second is left out
        assertTrue(video.frames.size() >= 19 && video.frames.size() <= 22);

        RecorderResultActivity resultScreen = Robolectric.buildActivity(RecorderResultActivity.class, result).setup().get();
        String cropped = result.getStringExtra("path");
        for (Thread crop : Thread.getAllStackTraces().keySet()) {
            if (crop.getName().equals("crop-task")) {
                crop.join();
            }
        }
        idle(10);
        assertEquals(cropped, ((TextView) resultScreen.findViewById(R.id.recorder_result_path)).getText().toString());
        VideoFile region = ScreenDeviceShadows.play(cropped);
        assertEquals(160, region.width);
        assertEquals(120, region.height);

        resultScreen.findViewById(R.id.recorder_result_play).performClick();
        Intent play = shadowOf(resultScreen).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(cropped, play.getStringExtra("path"));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        player.findViewById(R.id.record_container_fl).performClick();
        idle(500);
        // playing hides the controls; a tap on the video brings them back
        player.findViewById(R.id.mPlayerView).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.play_bottom_rl).getVisibility());
        com.cyleto.maxtouch.screenrecorder.player.PlayerController controller = org.robolectric.util.ReflectionHelpers.getField(player, "player");
        // the player took the video and was asked to play (the surface and size come from a device)
        assertEquals(cropped, org.robolectric.util.ReflectionHelpers.getField(controller, "sourcePath"));
        assertTrue((Boolean) org.robolectric.util.ReflectionHelpers.getField(controller, "startRequested"));
        // the device gives the surface and the video's size: it plays, and its time moves from 0
        SurfaceHolder holder = ((SurfaceView) player.findViewById(R.id.mPlayerView)).getHolder();
        controller.surfaceCreated(holder);
        controller.onVideoSizeChanged(null, region.width, region.height);
        idle(1500);
        assertEquals(TimeFormatter.formatDuration(1000), ((TextView) player.findViewById(R.id.current_time_tv)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theSetResolutionIsTheVideosShorterSide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecordService service = bindRecorder(app, app.getCacheDir());
        SettingScreenRecorderActivity settings = Robolectric.buildActivity(SettingScreenRecorderActivity.class).setup().get();
        settings.findViewById(R.id.screen_recorder_resolution).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_items)).performItemClick(null, 0, 0);

        consent(new Intent(app, RegionScreenRecorderActivity.class).putExtra("isRegion", false));
        controller(app).findViewById(R.id.record_start).performClick();
        idle(1000);
        controller(app).findViewById(R.id.record_start).performClick();
        idle(10);
        VideoFile video = VideoFile.read(new File(service.outputPath));
        assertEquals(480, video.width);
        assertEquals(852, video.height);
    }

    @Test
    public void aSecondRecordingOutlivesTheFirstsTimeLimit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecordService service = bindRecorder(app, app.getCacheDir());
        final ArcherTouchService overlay = RecorderTestSupport.startOverlay();
        Runnable recorderSlot = () -> RecorderTestSupport.window(R.id.img_part_area_location, null)
                .findViewById(R.id.img_part_area_location).performClick();
        RecorderTestSupport.onButtonThread(() -> overlay.onItemAction(400));
        RecorderTestSupport.onButtonThread(recorderSlot);
        consent(shadowOf(app).getNextStartedActivity());
        controller(app).findViewById(R.id.record_start).performClick();
        idle(1000);
        controller(app).findViewById(R.id.record_start).performClick();
        idle(10);

        // the kept consent starts the second recording; the first's five-minute limit must not stop it
        RecorderTestSupport.onButtonThread(() -> overlay.onItemAction(400));
        RecorderTestSupport.onButtonThread(recorderSlot);
        controller(app).findViewById(R.id.record_start).performClick();
        controller(app).findViewById(R.id.record_pause).performClick();
        idle(299000);
        assertTrue(service.recording);
    }
}
