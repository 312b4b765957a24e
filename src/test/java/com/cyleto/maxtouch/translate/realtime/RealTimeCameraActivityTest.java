package com.cyleto.maxtouch.translate.realtime;

import static com.cyleto.maxtouch.translate.TranslateTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyleto.maxtouch.translate.CameraActivity;
import com.cyleto.maxtouch.translate.StandInCamera;
import com.cyleto.maxtouch.translate.TranslateTestSupport;
import com.zeroapp.maxtouch.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.CameraStandIn;
import standin.HttpsStandIn;
import standin.TranslateStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-xxhdpi", shadows = StandInCamera.class)
public class RealTimeCameraActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TranslateStandIn.start();
        StandInCamera.install(app);
        TranslateTestSupport.holdTasks();
    }

    @After
    public void tearDown() {
        HttpsStandIn.stop();
    }

    @Test
    public void translateCameraOpensRealTimeCameraWhoseShotShowsTheWords() throws Exception {
        CameraStandIn.show("HELLO WORLD");
        Robolectric.buildActivity(CameraActivity.class).setup().get().findViewById(R.id.real_time_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(RealTimeCameraActivity.class.getName(), start.getComponent().getClassName());
        RealTimeCameraActivity camera = Robolectric.buildActivity(RealTimeCameraActivity.class, start).setup().get();
        StandInCamera.showPreview(camera, R.id.framelayout);

        camera.findViewById(R.id.shutter_img).performClick();

        final TextView result = camera.findViewById(R.id.result_tv);
        waitUntil(() -> result.getVisibility() == View.VISIBLE);
        assertTrue(result.getText().toString(), result.getText().toString().contains("HELLO WORLD"));
    }
}
