package com.cyleto.maxtouch.translate;

import static com.cyleto.maxtouch.translate.TranslateTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ListView;

import com.cyleto.maxtouch.utils.DataManager;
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

import standin.CameraStandIn;
import standin.HttpsStandIn;
import standin.TranslateStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-xxhdpi", shadows = StandInCamera.class)
public class CameraActivityTest {
    private TranslateStandIn translate;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        translate = TranslateStandIn.start();
        StandInCamera.install(app);
        TranslateTestSupport.freshLanguageCache();
    }

    @After
    public void tearDown() {
        HttpsStandIn.stop();
    }

    private CameraActivity open() throws Exception {
        final CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        waitUntil(() -> camera.findViewById(R.id.targetTv).getVisibility() == View.VISIBLE);
        return camera;
    }

    @Test
    public void shotGoesToAreaSelectionUprightWithChosenLanguages() throws Exception {
        CameraStandIn.show("HELLO WORLD");
        CameraActivity camera = open();
        camera.findViewById(R.id.targetTv).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.language_listview);
        list.performItemClick(null, 3, 3);
        camera.findViewById(R.id.change_lan).performClick();
        assertEquals("French", ((android.widget.TextView) camera.findViewById(R.id.originTv)).getText().toString());
        camera.findViewById(R.id.change_lan).performClick();
        StandInCamera.showPreview(camera, R.id.framelayout);

        camera.findViewById(R.id.shutter_img).performClick();

        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(SelectPartImgActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("en", ((SupportLanguage.Language) next.getSerializableExtra("originLan")).language);
        assertEquals("fr", ((SupportLanguage.Language) next.getSerializableExtra("targetLan")).language);
        Bitmap photo = BitmapFactory.decodeFile(next.getStringExtra("img_path"));
        assertEquals(1200, photo.getWidth());
        assertEquals(900, photo.getHeight());
    }

    @Test
    public void languageListIsFetchedOnceThenCached() throws Exception {
        open();
        CameraActivity again = open();
        assertEquals(1, translate.paths.size());
        assertEquals("/language/translate/v2/languages", translate.paths.get(0));
        assertEquals(7, DataManager.getInstance(app).getLanguages().size());
        assertEquals("English", ((android.widget.TextView) again.findViewById(R.id.originTv)).getText().toString());
    }

    @Test
    @Config(qualifiers = "+ko")
    public void unlistedSystemLanguageTargetsTheOrigin() throws Exception {
        CameraActivity camera = open();
        assertEquals("English", ((android.widget.TextView) camera.findViewById(R.id.targetTv)).getText().toString());
    }
}
