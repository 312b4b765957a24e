package com.cyleto.maxtouch.translate;

import static com.cyleto.maxtouch.translate.TranslateTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyleto.maxtouch.gif.ImagePickerActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.CameraStandIn;
import standin.HttpsStandIn;
import standin.TranslateStandIn;
import standin.VisionStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-xxhdpi", shadows = StandInCamera.class)
public class SelectPartImgActivityTest {
    private TranslateStandIn translate;
    private VisionStandIn vision;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        translate = TranslateStandIn.start();
        vision = VisionStandIn.start();
        StandInCamera.install(app);
        TranslateTestSupport.freshLanguageCache();
        TranslateTestSupport.holdTasks();
    }

    @After
    public void tearDown() {
        HttpsStandIn.start().setDown(false);
        HttpsStandIn.stop();
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void galleryPictureAreaIsDetectedTranslatedDrawnAndSaved() throws Exception {
        CameraStandIn.show("HELLO WORLD", "GOOD MORNING");
        File picture = new File(app.getExternalFilesDir(null), "page.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(CameraStandIn.page());
        }
        final CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        waitUntil(() -> camera.findViewById(R.id.targetTv).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.targetTv).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.language_listview)).performItemClick(null, 3, 3);
        camera.findViewById(R.id.selectLocalView).performClick();
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(camera).receiveResult(pick, 2006,
                new Intent().putExtra("result_img_path_list", new ArrayList<>(Arrays.asList(picture.getPath()))));

        final SelectPartImgActivity select = Robolectric.buildActivity(SelectPartImgActivity.class,
                shadowOf(camera).getNextStartedActivity()).setup().get();
        View area = select.findViewById(R.id.pickImgArea);
        touch(area, MotionEvent.ACTION_DOWN, 40, 100);
        touch(area, MotionEvent.ACTION_MOVE, 1160, 1200);
        Thread.sleep(350); // past PickImgAreaView's 300 ms wall-clock tap, which clears the selection
        touch(area, MotionEvent.ACTION_UP, 1160, 1200);
        select.findViewById(R.id.button_tran_save).performClick();
        final ImageView drawn = select.findViewById(R.id.drawTextView);
        waitUntil(() -> drawn.getVisibility() == View.VISIBLE);

        assertEquals(1, vision.requests.get());
        Map<String, List<String>> sent = translate.requests.get(translate.requests.size() - 1);
        assertEquals(Arrays.asList("HELLO", "WORLD", "GOOD", "MORNING"), sent.get("q"));
        assertEquals(Arrays.asList("fr"), sent.get("target"));
        Bitmap result = ((BitmapDrawable) drawn.getDrawable()).getBitmap();
        assertEquals(1120, result.getWidth());
        assertEquals(800, result.getHeight()); // the selection reaches past the 900 px picture
        assertTrue(Color.red(result.getPixel(2, 2)) < 160);
        int white = 0;
        for (int x = 0; x < result.getWidth(); x++) {
            for (int y = 0; y < result.getHeight(); y++) {
                white += result.getPixel(x, y) == Color.WHITE ? 1 : 0;
            }
        }
        assertTrue(white > 50);

        select.findViewById(R.id.button_tran_save).performClick();
        assertTrue(select.isFinishing());
        String saved = ShadowToast.getTextOfLatestToast().replace("saveAt:", "");
        assertEquals(1120, BitmapFactory.decodeFile(saved).getWidth());
    }

    @Test
    public void visionUnreachableShowsFailureAndHidesSave() throws Exception {
        CameraStandIn.show("HELLO");
        File picture = new File(app.getExternalFilesDir(null), "page.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(CameraStandIn.page());
        }
        SupportLanguage.Language french = new SupportLanguage.Language();
        french.language = "fr";
        french.name = "French";
        HttpsStandIn.start().setDown(true);
        final SelectPartImgActivity select = Robolectric.buildActivity(SelectPartImgActivity.class,
                new Intent(app, SelectPartImgActivity.class).putExtra("img_path", picture.getPath())
                        .putExtra("targetLan", french)).setup().get();
        select.findViewById(R.id.button_tran_save).performClick();
        waitUntil(() -> select.findViewById(R.id.transfaild_tv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, select.findViewById(R.id.button_tran_save).getVisibility());
        assertEquals(0, vision.requests.get());
    }
}
