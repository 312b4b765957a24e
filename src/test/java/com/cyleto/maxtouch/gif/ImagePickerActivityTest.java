package com.cyleto.maxtouch.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.cyleto.maxtouch.activity.settings.SettingFloatingIconActivity;
import com.cyleto.maxtouch.bean.ThemeStyle;
import com.cyleto.maxtouch.settings.FloatSettings;
import com.cyleto.maxtouch.translate.CameraActivity;
import com.cyleto.maxtouch.translate.SelectPartImgActivity;
import com.zeroapp.maxtouch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {

    @Before
    public void insertImages() throws Exception {
        ImageToGifActivityTest.insertImages();
    }

    /** Picks two images in single choice: only the last tapped one is returned. */
    private static String pickOne(ShadowActivity caller) throws InterruptedException {
        ShadowActivity.IntentForResult request = caller.getNextStartedActivityForResult();
        assertEquals(2005, request.requestCode);
        assertTrue(request.intent.getBooleanExtra("single_choice", false));
        ShadowActivity picker = ImageToGifActivityTest.pick(request.intent, 0, 2);
        assertEquals(2006, picker.getResultCode());
        List<String> paths = (List<String>) picker.getResultIntent().getSerializableExtra("result_img_path_list");
        assertEquals(1, paths.size());
        assertTrue(paths.get(0), paths.get(0).endsWith("img0.png"));
        caller.receiveResult(request.intent, picker.getResultCode(), picker.getResultIntent());
        return paths.get(0);
    }

    @Test
    public void reSortingClearsTheSelectionAndRegroupsTheGrid() throws Exception {
        ImagePickerActivity picker = ImageToGifActivityTest.openPicker(new Intent());
        GridView grid = picker.findViewById(R.id.stickygridheadersGridView);
        // three days: three header rows (header + 3 fillers) and three rows of one image + 3 fillers
        assertEquals(24, grid.getAdapter().getCount());
        ImageToGifActivityTest.tap(picker, 0, 1);
        assertEquals(2, picker.selectedPaths.size());

        picker.findViewById(R.id.sort_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.image_up1).performClick();
        // by name all start with "i": one section of one header row and one row of three
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals(0, picker.selectedPaths.size());
        ImageToGifActivityTest.tap(picker, 0);
        assertEquals(1, picker.selectedCount);
    }

    @Test
    public void singleChoiceReturnsOnePathToTheFloatIconSettings() throws Exception {
        SettingFloatingIconActivity settings = Robolectric.buildActivity(SettingFloatingIconActivity.class).setup().get();
        settings.findViewById(R.id.style_rl).performClick();
        ListView styles = ShadowDialog.getLatestDialog().findViewById(R.id.lv_items);
        List<ThemeStyle> themes = FloatSettings.getIconList();
        styles.performItemClick(null, themes.size() - 1, 0);

        String path = pickOne(shadowOf(settings));
        assertEquals(path, FloatSettings.getFloatIcon(settings).customPath);
    }

    @Test
    public void singleChoiceReturnsOnePathToTheCameraTranslateScreen() throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.selectLocalView).performClick();

        String path = pickOne(shadowOf(camera));
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(SelectPartImgActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(path, next.getStringExtra("img_path"));
    }
}
