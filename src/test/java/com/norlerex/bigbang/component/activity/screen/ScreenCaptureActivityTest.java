package com.norlerex.bigbang.component.activity.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyleto.maxtouch.gif.ImageToGifActivity;

import com.norlerex.bigbang.view.MarkSizeView;
import com.zeroapp.maxtouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.ScreenDevice;
import standin.ScreenDeviceShadows;

/** Action 206's screenshot screen cuts a marked rectangle and a heart into image files. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenDeviceShadows.Projection.class, ScreenDeviceShadows.Planes.class})
public class ScreenCaptureActivityTest {

    private static void drag(MarkSizeView view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private Bitmap capture(int shapeButton, int left, int top, int right, int bottom) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ScreenCaptureActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity screen = Robolectric.buildActivity(ScreenCaptureActivity.class, start).setup().get();
        if (shapeButton != 0) {
            screen.findViewById(shapeButton).performClick();
        }
        drag((MarkSizeView) screen.findViewById(R.id.mark_size), left, top, right, bottom);

        ShadowActivity shadow = shadowOf(screen);
        Intent consent = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(consent, ScreenDevice.resultCode(), ScreenDevice.consent());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CaptureResultActivity.class.getName(), result.getComponent().getClassName());
        String file = result.getStringExtra("temp_file");
        Bitmap saved = BitmapFactory.decodeFile(file);
        assertEquals(right - left, saved.getWidth());
        assertEquals(bottom - top, saved.getHeight());

        CaptureResultActivity shown = Robolectric.buildActivity(CaptureResultActivity.class, result).setup().get();
        ImageView picture = shown.findViewById(R.id.captured_pic);
        assertEquals(right - left, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        return saved;
    }

    @Test
    public void rectangleAndHeartAreCutToTheirMarkedSize() {
        capture(0, 20, 40, 180, 160);
        Bitmap heart = capture(R.id.circle_heart, 30, 50, 130, 150);
        // outside the heart (top middle notch) nothing of the screen is kept
        assertEquals(0, heart.getPixel(50, 2) >>> 24);
    }

    private static File savedImage(Application app) throws Exception {
        File image = new File(app.getFilesDir(), "temp.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image;
    }

    /** Every button the result screen shows has an action, for an image and for a text. */
    @Test
    public void resultScreenShowsNoButtonWithoutAnAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File image = savedImage(app);
        for (Intent intent : new Intent[]{new Intent(app, CaptureResultActivity.class).putExtra("temp_file", image.getPath()),
                new Intent(app, CaptureResultActivity.class).putExtra("text", "words")}) {
            Activity shown = Robolectric.buildActivity(CaptureResultActivity.class, intent).setup().get();
            assertEveryShownButtonActs(shown.getWindow().getDecorView());
        }
    }

    private static void assertEveryShownButtonActs(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ImageView) {
            assertTrue(view.getResources().getResourceEntryName(view.getId()), view.hasOnClickListeners());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            assertEveryShownButtonActs(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void resultImageGoesToTheGifMaker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File image = savedImage(app);
        Intent result = new Intent(app, CaptureResultActivity.class).putExtra("temp_file", image.getPath());
        Robolectric.buildActivity(CaptureResultActivity.class, result).setup().get().findViewById(R.id.captured_pic).performClick();
        ShadowLooper.idleMainLooper();
        Intent maker = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageToGifActivity.class.getName(), maker.getComponent().getClassName());
        assertEquals(image.getPath(), maker.getStringExtra("imagePath"));
    }

    @Test
    public void refusedConsentBringsTheButtonBackAndCloses() {
        Activity screen = Robolectric.buildActivity(ScreenCaptureActivity.class).setup().get();
        drag((MarkSizeView) screen.findViewById(R.id.mark_size), 20, 20, 120, 120);
        ShadowActivity shadow = shadowOf(screen);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
        boolean visible = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            visible |= "VIEW_TO_VISIBLE".equals(sent.getAction());
        }
        assertTrue(visible);
    }
}
