package com.norlerex.bigbang.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;

import com.norlerex.bigbang.component.activity.screen.CaptureResultActivity;
import com.zeroapp.maxtouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.ScreenDevice;
import standin.ScreenDeviceShadows;

/** Touch copy's rectangle (type 5) is captured by the service; a copied text is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenDeviceShadows.Projection.class, ScreenDeviceShadows.Planes.class})
public class FloatWindowsServiceTest {

    @Test
    public void rectangleFromTouchCopyOpensTheResultWithItsCapture() {
        Application app = RuntimeEnvironment.getApplication();
        FloatWindowsService.setProjectionData(ScreenDevice.consent());
        Robolectric.buildService(FloatWindowsService.class).create().startCommand(0, 1);

        Intent copy = new Intent("StartCaptureBroadcastReceiver");
        copy.putExtra("left", 10).putExtra("top", 20).putExtra("right", 110).putExtra("bottom", 70).putExtra("type", 5);
        app.sendBroadcast(copy);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(CaptureResultActivity.class.getName(), result.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(result.getStringExtra("temp_file"));
        assertEquals(100, saved.getWidth());
        assertEquals(50, saved.getHeight());
    }

    @Test
    public void copiedTextIsShownOnTheResultScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureResultActivity.class).putExtra("text", "hello node");
        CaptureResultActivity shown = Robolectric.buildActivity(CaptureResultActivity.class, intent).setup().get();
        assertEquals("hello node", ((EditText) shown.findViewById(R.id.orc_text)).getText().toString());
    }
}
