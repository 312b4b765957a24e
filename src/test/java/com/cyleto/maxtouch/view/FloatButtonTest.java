package com.cyleto.maxtouch.view;

import static com.cyleto.maxtouch.view.OverlayTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.cyleto.maxtouch.activity.settings.SettingFloatingIconActivity;
import com.cyleto.maxtouch.bean.ThemeStyle;
import com.cyleto.maxtouch.service.ArcherTouchService;
import com.cyleto.maxtouch.settings.FloatSettings;
import com.cyleto.maxtouch.utils.DisplayUtils;
import com.cyleto.maxtouch.utils.SettingsStore;
import com.zeroapp.maxtouch.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import pl.droidsonroids.gif.GifDrawable;
import standin.SkinStoreStandIn;

/** Drag and dock, skins, hiding into the edge, the float icon settings on the button. */
@RunWith(RobolectricTestRunner.class)
public class FloatButtonTest {

    @After
    public void stopButtons() {
        stopOverlay();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void draggingToTheOtherEdgeDocksThereAndSavesSideAndPosition() throws Exception {
        finishGuides();
        startOverlay();
        final TouchFloatView button = app().leftPanel;
        int width = DisplayUtils.getScreenWidth(app());
        swipe(button, width - 25, 600 - (button.layoutParams.y + button.getHeight() / 2f));
        pass(button, 300);
        assertEquals(width, app().navBarHeight);
        assertEquals(width, button.layoutParams.x);
        // What the app reads back at its next start: y is where the finger left, below the status bar.
        assertEquals(401, FloatSettings.getMode(app()));
        assertEquals(width, SettingsStore.getDefaultX(app()));
        assertEquals(600 - DisplayUtils.getStatusBarHeight(app()), SettingsStore.getDefaultY(app()));
        assertEquals(app().statusBarHeight, SettingsStore.getDefaultY(app()));
    }

    @Test
    public void aMovedMenuSideIsSavedAndItsReDockRunsNoGesture() throws Exception {
        finishGuides();
        final ArcherTouchService service = startOverlay();
        final TouchFloatView button = app().leftPanel;
        // Pulled out: back, which asks for the accessibility service.
        swipe(button, 100, 0);
        pass(button, 300);
        assertEquals(RequestPermissionView.class.getName(), nextActivity());

        // Menu "Move menu", then a drag to the right half, short of the edge.
        onWorker(button, service::onChangeLocation);
        int width = DisplayUtils.getScreenWidth(app());
        swipe(button, width / 2f + 20, 0);
        pass(button, 300);
        assertEquals(401, FloatSettings.getMode(app()));
        assertEquals(width, SettingsStore.getDefaultX(app()));
        assertNull(nextActivity());
    }

    @Test
    public void aGifSkinAnimatesAndAMissingOneIsDownloadedAgain() throws Exception {
        finishGuides();
        startOverlay();
        final TouchFloatView button = app().leftPanel;
        File gif = File.createTempFile("skin", ".gif");
        Files.write(gif.toPath(), Files.readAllBytes(new File("stubs/standin/data/skins/floaticon_skin/gif/bear.gif").toPath()));
        ThemeStyle skin = new ThemeStyle();
        skin.type = "-Gif";
        skin.version = 5;
        skin.staticPath = gif.getPath();
        app().setSelectedItem(skin);
        passUntil(button, () -> button.hideView.getDrawable() instanceof GifDrawable);
        final GifDrawable drawable = (GifDrawable) button.hideView.getDrawable();
        assertTrue(drawable.isRunning());
        final boolean[] looped = {false};
        drawable.addAnimationListener(loop -> looped[0] = true);
        passUntil(button, () -> looped[0]);

        // The file is gone: the skin comes again from its URL, through the skin server.
        ThemeStyle lost = selectLostSkin("-Gif", "http://cdn.skins.example/floaticon_skin/gif/dog.gif");
        passUntil(button, () -> lost.staticPath.contains("HiTouch") && new File(lost.staticPath).exists()
                && button.hideView.getDrawable() != drawable && button.hideView.getDrawable() instanceof GifDrawable);
        assertEquals(lost.staticPath, FloatSettings.getFloatIcon(app()).staticPath);
    }

    /** A stored skin of this type whose file is gone, put on the button; the skin server holds url. */
    private static ThemeStyle selectLostSkin(String type, String url) {
        SkinStoreStandIn.start();
        ThemeStyle lost = new ThemeStyle();
        lost.type = type;
        lost.version = 5;
        lost.staticPath = new File(app().getCacheDir(), "gone").getPath();
        lost.groupName = url;
        app().setSelectedItem(lost);
        return lost;
    }

    @Test
    public void aMissingImageSkinIsDownloadedAgain() throws Exception {
        finishGuides();
        startOverlay();
        final TouchFloatView button = app().leftPanel;
        ThemeStyle lost = selectLostSkin("-Static", "http://cdn.skins.example/store/image/blue.png");
        passUntil(button, () -> lost.staticPath.contains("HiTouch") && new File(lost.staticPath).exists()
                && button.hideView.getDrawable() instanceof BitmapDrawable);
        assertEquals(lost.staticPath, FloatSettings.getFloatIcon(app()).staticPath);
    }

    @Test
    public void aFlickTowardTheEdgeHidesTheButtonThereAndATouchBringsItBack() throws Exception {
        finishGuides();
        startOverlay();
        final TouchFloatView button = app().leftPanel;
        int size = app().panelPosition;
        float x = button.layoutParams.x + 30;
        float y = button.layoutParams.y + 21;
        touch(button, MotionEvent.ACTION_DOWN, x, y);
        touch(button, MotionEvent.ACTION_UP, x - 15, y);
        pass(button, 100);
        assertEquals(size / 2, button.layoutParams.width);
        assertTrue(button.hideView.showLine);
        touch(button, MotionEvent.ACTION_DOWN, x, y);
        assertEquals(size, button.layoutParams.width);
        assertFalse(button.hideView.showLine);
        touch(button, MotionEvent.ACTION_UP, x, y);
        // That touch runs no tap action (the home screen).
        pass(button, 400);
        assertNull(nextActivity());

        // Action 209 fades the whole button out, and it stays hidden.
        app().widthResourceA = 209;
        tap(button, x, y);
        passUntil(button, () -> button.hideView.getVisibility() == View.GONE);
        pass(button, 5000);
        assertEquals(View.GONE, button.hideView.getVisibility());
    }

    @Test
    public void theFloatIconSettingsReachTheRunningButton() throws Exception {
        finishGuides();
        startOverlay();
        final TouchFloatView button = app().leftPanel;
        SettingFloatingIconActivity screen = Robolectric.buildActivity(SettingFloatingIconActivity.class).setup().get();
        screen.findViewById(R.id.transparency_rl).performClick();
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seek_bar)).setProgress(80);

        // The set transparency stays after a touch and after a style change.
        tap(button, button.layoutParams.x + 21, button.layoutParams.y + 21);
        pass(button, 2100);
        assertEquals(0.9f, button.hideView.getAlpha(), 0.001f);
        screen.findViewById(R.id.style_rl).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_items)).performItemClick(null, 1, 1);
        pass(button, 700);
        assertEquals(0.9f, button.hideView.getAlpha(), 0.001f);

        // A photo picked for the customize style becomes the button's image, a 42 dp circle.
        File photo = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", photo);
        screen.findViewById(R.id.style_rl).performClick();
        ListView styles = ShadowDialog.getLatestDialog().findViewById(R.id.lv_items);
        styles.performItemClick(null, styles.getCount() - 1, styles.getCount() - 1);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, 2006,
                new Intent().putExtra("result_img_path_list", new ArrayList<>(Arrays.asList(photo.getPath()))));
        pass(button, 700);
        Bitmap image = ((BitmapDrawable) button.hideView.getDrawable()).getBitmap();
        assertEquals(DisplayUtils.dipToPx(app(), 42), image.getWidth());
    }
}
