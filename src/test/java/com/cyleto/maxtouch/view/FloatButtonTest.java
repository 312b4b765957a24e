package com.cyleto.maxtouch.view;

import static com.cyleto.maxtouch.view.OverlayTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.cyleto.maxtouch.bean.ThemeStyle;
import com.cyleto.maxtouch.settings.FloatSettings;
import com.cyleto.maxtouch.utils.DisplayUtils;
import com.cyleto.maxtouch.utils.SettingsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import pl.droidsonroids.gif.GifDrawable;
import standin.SkinStoreStandIn;

/** B2 drag and dock, B7 skins, B8 hide into the edge. */
@RunWith(RobolectricTestRunner.class)
public class FloatButtonTest {

    @After
    public void stopButtons() {
        stopOverlay();
    }

    @Test
    public void draggingToTheOtherEdgeDocksThereAndSavesSideAndPosition() throws Exception {
        finishGuides();
        startOverlay();
        final TouchFloatView button = app().leftPanel;
        int width = DisplayUtils.getScreenWidth(app());
        swipe(button, width - 25, -40);
        pass(button, 300);
        assertEquals(width, app().navBarHeight);
        assertEquals(width, button.layoutParams.x);
        // What the app reads back at its next start.
        assertEquals(401, FloatSettings.getMode(app()));
        assertEquals(width, SettingsStore.getDefaultX(app()));
        assertEquals(app().statusBarHeight, SettingsStore.getDefaultY(app()));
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
        SkinStoreStandIn.start();
        ThemeStyle lost = new ThemeStyle();
        lost.type = "-Gif";
        lost.version = 5;
        lost.staticPath = new File(gif.getParent(), "gone.gif").getPath();
        lost.groupName = "http://cdn.skins.example/floaticon_skin/gif/dog.gif";
        app().setSelectedItem(lost);
        passUntil(button, () -> lost.staticPath.contains("HiTouch") && new File(lost.staticPath).exists()
                && button.hideView.getDrawable() != drawable && button.hideView.getDrawable() instanceof GifDrawable);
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

        // Action 209 fades the whole button out.
        app().widthResourceA = 209;
        Thread.sleep(320);
        tap(button, x, y);
        passUntil(button, () -> button.hideView.getVisibility() == View.GONE);
    }
}
